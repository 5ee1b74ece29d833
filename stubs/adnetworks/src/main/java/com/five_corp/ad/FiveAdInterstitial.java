/*
 * Stand-in for the Five ad SDK (an ad service that can't be had here), written from its caller in
 * this project: an interstitial ad for a slot. Loading
 * reports on the main looper, a success when the SDK is initialized with an app id, loading is
 * enabled and a slot id is given, an error otherwise; show() puts a plain view with a close button
 * over the activity, and the button closes it.
 */
package com.five_corp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class FiveAdInterstitial {

    public enum State {
        NOT_LOADED,
        LOADED,
        ERROR
    }

    private final Activity activity;
    private final String slotId;
    private FiveAdListener listener;
    private State state = State.NOT_LOADED;
    private View adView;

    public FiveAdInterstitial(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FiveAd sdk = FiveAd.getSingleton();
                if (sdk == null || !sdk.canLoad() || slotId == null || slotId.isEmpty()) {
                    state = State.ERROR;
                    if (listener != null) listener.onFiveAdError(FiveAdInterstitial.this, "no app id, slot id or loading");
                } else {
                    state = State.LOADED;
                    if (listener != null) listener.onFiveAdLoad(FiveAdInterstitial.this);
                }
            }
        });
    }

    public State getState() {
        return state;
    }

    public boolean show() {
        if (state != State.LOADED) return false;
        FrameLayout overlay = new FrameLayout(activity);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adView != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView = null;
                if (listener != null) listener.onFiveAdClose(FiveAdInterstitial.this);
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = overlay;
        return true;
    }
}
