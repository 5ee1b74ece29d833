/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: renders a native ad into a plain view
 * of one of the template heights.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAdView {

    public enum Type {
        HEIGHT_100(100),
        HEIGHT_120(120),
        HEIGHT_300(300),
        HEIGHT_400(400);

        final int heightDip;

        Type(int heightDip) {
            this.heightDip = heightDip;
        }
    }

    public NativeAdView() {
    }

    public View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        FrameLayout view = new FrameLayout(context);
        int height = Math.round(type.heightDip * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        nativeAd.registeredView = view;
        return view;
    }
}
