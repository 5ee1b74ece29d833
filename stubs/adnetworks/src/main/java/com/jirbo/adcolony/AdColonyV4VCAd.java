/*
 * Stand-in for the AdColony SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. Plain: show plays the first configured
 * zone's ad in one go (started, reward, attempt finished) when that zone is active.
 */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyV4VCAd {
    /** The reward each watched ad grants. */
    public static final String REWARD_NAME = "credits";
    public static final int REWARD_AMOUNT = 5;

    private AdColonyAdListener listener;

    public AdColonyV4VCAd withListener(AdColonyAdListener adListener) {
        listener = adListener;
        return this;
    }

    public void show() {
        final String zoneId = AdColony.firstZone();
        if (zoneId == null || !"active".equals(AdColony.statusForZone(zoneId))) return;
        AdColony.showing = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdColony.showing != AdColonyV4VCAd.this) return;
                if (listener != null) listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                AdColony.reward(new AdColonyV4VCReward(true, REWARD_AMOUNT, REWARD_NAME));
                finish();
            }
        });
    }

    void finish() {
        AdColony.showing = null;
        if (listener != null) listener.onAdColonyAdAttemptFinished(this);
    }
}
