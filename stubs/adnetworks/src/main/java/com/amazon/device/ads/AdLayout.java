/*
 * Stand-in for the Amazon ad SDK (an ad service that can't be had here), written from its caller
 * in this project: the banner view. It is a plain view; loading reports on the main looper, a
 * success once an app key is registered, a failure without one.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {

    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed = false;

    public AdLayout(Context context) {
        this(context, null);
    }

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        final String appKey = AdRegistration.getAppKey();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (appKey == null || appKey.isEmpty()) {
                    listener.onAdFailedToLoad(AdLayout.this, "no app key registered");
                } else {
                    listener.onAdLoaded(AdLayout.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
