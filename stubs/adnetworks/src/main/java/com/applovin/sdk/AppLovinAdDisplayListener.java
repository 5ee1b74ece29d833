/*
 * Stand-in for the AppLovin SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The display and hiding of an ad.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(Object ad);

    void adHidden(Object ad);
}
