/*
 * Stand-in for the Five ad SDK (an ad service that can't be had here), written from its caller in
 * this project: the events of an ad.
 */
package com.five_corp.ad;

public interface FiveAdListener {

    void onFiveAdLoad(FiveAdInterstitial ad);

    void onFiveAdError(FiveAdInterstitial ad, String errorCode);

    void onFiveAdClick(FiveAdInterstitial ad);

    void onFiveAdClose(FiveAdInterstitial ad);

    void onFiveAdViewThrough(FiveAdInterstitial ad);

    void onFiveAdReplay(FiveAdInterstitial ad);
}
