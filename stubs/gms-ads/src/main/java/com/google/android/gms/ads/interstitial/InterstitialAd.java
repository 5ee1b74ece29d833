/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: a loaded interstitial ad.
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
