/*
 * Stand-in for the AppLovin SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The events of a preload.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(Object ad);

    void failedToReceiveAd(int errorCode);
}
