/*
 * Stand-in for the Vpon ad SDK (an ad service that can't be had here), written from its callers in
 * this project: an interstitial ad. Loading reports on
 * the main looper, a success when a banner id is given, a failure without one; show() puts a
 * plain view with a close button over the activity, and the button closes it.
 */
package com.vpadn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class VpadnInterstitialAd {

    private final Activity activity;
    private final String bannerId;
    private final String platform;
    private VpadnAdListener listener;
    private boolean loaded = false;
    private boolean destroyed = false;
    private View adView;

    public VpadnInterstitialAd(Activity activity, String bannerId, String platform) {
        this.activity = activity;
        this.bannerId = bannerId;
        this.platform = platform;
    }

    public void setAdListener(VpadnAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VpadnAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (bannerId == null || bannerId.isEmpty()) {
                    listener.onVpadnFailedToReceiveAd(VpadnInterstitialAd.this, "no banner id");
                } else {
                    loaded = true;
                    listener.onVpadnReceiveAd(VpadnInterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        if (!loaded) return;
        FrameLayout overlay = new FrameLayout(activity);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAdView();
                if (listener != null) listener.onVpadnDismissScreen(VpadnInterstitialAd.this);
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = overlay;
        loaded = false;
    }

    public void destroy() {
        destroyed = true;
        removeAdView();
        listener = null;
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
