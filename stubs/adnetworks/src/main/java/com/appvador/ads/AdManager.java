/*
 * Stand-in for the AppVador ad SDK (an ad service that can't be had here), written from its callers
 * in this project: loads an ad for an ad unit and shows it. Loading reports on the main looper, a
 * success when an ad unit id is given, a failure without one. A banner is a plain view put into
 * the given container; an interstitial is a plain view over the activity with a close button.
 */
package com.appvador.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class AdManager {

    public enum PreloadType {
        ALL
    }

    private final Context context;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PreloadType preloadType;
    private int backgroundColor;
    private AdListener listener;
    private View adView;
    private boolean destroyed = false;

    public AdManager(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setPreloadType(PreloadType preloadType) {
        this.preloadType = preloadType;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onFailedToPlayAd(ErrorCode.NO_AD_UNIT_ID);
                } else {
                    listener.onReadyToPlayAd();
                }
            }
        });
    }

    public void showAd(ViewGroup container) {
        adView = new FrameLayout(context);
        adView.setBackgroundColor(backgroundColor);
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onPlayingAd();
    }

    public void showInterstitial(Activity activity) {
        final FrameLayout overlay = new FrameLayout(activity);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAdView();
                if (listener != null) listener.onCloseAd();
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = overlay;
        if (listener != null) listener.onPlayingAd();
    }

    public void stop() {
        removeAdView();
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
