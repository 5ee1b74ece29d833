/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: the outcome of an interstitial load; every
 * method does nothing unless overridden.
 */
package com.google.android.gms.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    }
}
