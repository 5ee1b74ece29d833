/*
 * Result of an interstitial load: either the loaded ad, or an SDK error code and message.
 */
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface AdCallback {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdFailedToLoad(int errorCode, String errorMsg);
}
