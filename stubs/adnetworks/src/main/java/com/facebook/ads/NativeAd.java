/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: a native ad for a placement. Loading
 * reports on the main looper, a success when a placement id is given, a failure without one.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd {

    /** What is fetched ahead of showing; this stand-in fetches nothing. */
    public enum MediaCacheFlag {
    }

    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean destroyed = false;
    View registeredView;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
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
                    listener.onError(NativeAd.this, new AdError(1, "no placement id"));
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        registeredView = null;
    }
}
