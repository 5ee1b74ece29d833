/*
 * Stand-in for the Vpon ad SDK (an ad service that can't be had here), written from its callers in
 * this project: the events of an ad; the ad is the
 * banner or interstitial that reports.
 */
package com.vpadn.ads;

public interface VpadnAdListener {

    void onVpadnReceiveAd(Object ad);

    void onVpadnFailedToReceiveAd(Object ad, String errorCode);

    void onVpadnLeaveApplication(Object ad);

    void onVpadnDismissScreen(Object ad);
}
