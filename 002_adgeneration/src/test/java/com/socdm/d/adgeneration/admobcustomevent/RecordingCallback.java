/*
 * Records, in order, each signal a banner adapter sends during and after a load. onSuccess keeps
 * the ad's view and returns a per-ad callback whose impression, click and left-application reports
 * land in the same events list. onFailure keeps the error and logs its code. Tests read events,
 * bannerView and error afterwards to check what was reported and in what order.
 */
package com.socdm.d.adgeneration.admobcustomevent;

import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

import java.util.ArrayList;
import java.util.List;

/** Plays the Google SDK's side of a banner load: records what the adapter reports. */
public class RecordingCallback implements MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {

    /**
     * Shared by the load callback and the per-ad callback it returns, so one list shows the whole
     * sequence, for example success, impression, clicked.
     */
    public final List<String> events = new ArrayList<>();
    public View bannerView;
    public AdError error;

    @Override
    public MediationBannerAdCallback onSuccess(MediationBannerAd mediationAd) {
        bannerView = mediationAd.getView();
        events.add("success");
        return new MediationBannerAdCallback() {
            @Override
            public void reportAdImpression() {
                events.add("impression");
            }

            @Override
            public void reportAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdLeftApplication() {
                events.add("left application");
            }
        };
    }

    @Override
    public void onFailure(AdError adError) {
        // Only the latest failure is kept in this field, while events keeps every one as "failure
        // " followed by its numeric code.
        error = adError;
        events.add("failure " + adError.getCode());
    }
}
