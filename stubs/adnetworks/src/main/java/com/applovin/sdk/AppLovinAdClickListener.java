/*
 * Stand-in for the AppLovin SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. A click on a shown ad.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(Object ad);
}
