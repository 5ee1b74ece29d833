/*
 * Stand-in for the AppLovin SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. Plain: preload loads at once and reports it on the main looper;
 * show plays the loaded ad in one go (displayed, playback began, reward verified, playback ended,
 * hidden) and uses it up; dismiss hides an ad being shown.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    /** The reward each watched ad grants. */
    public static final String REWARD_CURRENCY = "coins";
    public static final String REWARD_AMOUNT = "10";

    private final AppLovinSdk sdk;
    private boolean loaded;
    private boolean showing;
    private AppLovinAdDisplayListener displayListener;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.adReceived(AppLovinIncentivizedInterstitial.this);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loaded && !showing;
    }

    public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (!isAdReadyToDisplay()) return;
        loaded = false;
        showing = true;
        this.displayListener = displayListener;
        final AppLovinIncentivizedInterstitial ad = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!showing) return;
                ad.displayListener.adDisplayed(ad);
                playbackListener.videoPlaybackBegan(ad);
                Map<String, String> reward = new HashMap<String, String>();
                reward.put("currency", REWARD_CURRENCY);
                reward.put("amount", REWARD_AMOUNT);
                rewardListener.userRewardVerified(ad, reward);
                playbackListener.videoPlaybackEnded(ad);
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        displayListener.adHidden(this);
    }
}
