/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: the events of an interstitial ad.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Object ad);

    void onInterstitialDismissed(Object ad);
}
