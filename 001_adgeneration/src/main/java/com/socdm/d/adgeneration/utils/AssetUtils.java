/*
 * Loads a bitmap from the app's bundled assets and returns null when the asset cannot be opened or
 * decoded; failures are logged as warnings.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static Bitmap getBitmap(Context context, String path) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            LogUtils.w("failed to open the bitmap from assets");
        } finally {
            // The stream is closed on every path, including after a decode that returned null.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtils.w("failed to close inputstream for open the bitmap");
            }
        }

        return bitmap;
    }
}
