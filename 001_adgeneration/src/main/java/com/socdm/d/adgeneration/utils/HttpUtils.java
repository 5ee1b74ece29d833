/*
 * Returns the default WebView user agent string, using the direct static call on API 17 and later.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

public class HttpUtils {

    public static String getUserAgent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) return WebSettings.getDefaultUserAgent(context);

        try {
            // Older versions reach the hidden WebSettings constructor by reflection; if that fails
            // in any way, a throwaway WebView supplies the string instead.
            final Constructor<WebSettings> constructor =
                    WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);

            constructor.setAccessible(true);
            try {
                return constructor.newInstance(context, null).getUserAgentString();
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            return new WebView(context).getSettings().getUserAgentString();
        }
    }
}
