/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: a horizontal row of the ads a manager
 * has loaded, each view made by the app's provider or from a template height.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NativeAdScrollView extends HorizontalScrollView {

    public interface AdViewProvider {
        View createView(NativeAd nativeAd, int position);

        void destroyView(NativeAd nativeAd, View view);
    }

    private final LinearLayout row;

    public NativeAdScrollView(Context context, NativeAdsManager manager, AdViewProvider provider) {
        super(context);
        row = new LinearLayout(context);
        addView(row);
        int count = manager.getUniqueNativeAdCount();
        for (int i = 0; i < count; i++) {
            View view = provider.createView(manager.nextNativeAd(), i);
            if (view != null) row.addView(view);
        }
    }

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        row = new LinearLayout(context);
        addView(row);
        int count = manager.getUniqueNativeAdCount();
        for (int i = 0; i < count; i++) {
            row.addView(new NativeAdView().render(context, manager.nextNativeAd(), type, null));
        }
    }
}
