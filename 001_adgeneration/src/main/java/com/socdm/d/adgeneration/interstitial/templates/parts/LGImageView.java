/*
 * An ImageView that implements Logo and shows a bitmap loaded from an asset path. Its layout size
 * comes from DisplayUtils.getPixels applied to 76 and 15.
 */
package com.socdm.d.adgeneration.interstitial.templates.parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.socdm.d.adgeneration.utils.AssetUtils;
import com.socdm.d.adgeneration.utils.DisplayUtils;

public class LGImageView extends ImageView implements Logo {

    public LGImageView(Context context, int width, int height, String assetPath) {
        super(context);

        int imgWidth = DisplayUtils.getPixels(getResources(), 76);
        int imgHeight = DisplayUtils.getPixels(getResources(), 15);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(imgWidth, imgHeight);

        setLayoutParams(param);

        Bitmap bitmap = AssetUtils.getBitmap(context, assetPath);

        // AssetUtils.getBitmap can return null. In that case the view keeps its layout size but
        // shows no image.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }

    }

    /**
     * Returns this same instance, typed as LGImageView.
     */
    public LGImageView get() {
        return this;
    }

}
