/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: the banner view. It is a plain view;
 * loading reports on the main looper, a success when a placement id is given, a failure without
 * one.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(AdView.this, new AdError(1, "no placement id"));
                } else {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
