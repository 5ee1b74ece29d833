/*
 * Stand-in for the Audience Network ad SDK (an ad service that can't be had here), written from its
 * callers in this project: the events of an ad; the ad is the
 * object that was loaded.
 */
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Object ad);

    void onError(Object ad, AdError error);

    void onAdClicked(Object ad);
}
