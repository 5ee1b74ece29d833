/*
 * Stand-in for the Amazon ad SDK (an ad service that can't be had here), written from its caller
 * in this project: the events of an ad layout.
 */
package com.amazon.device.ads;

public interface AdListener {

    void onAdLoaded(AdLayout adLayout);

    void onAdFailedToLoad(AdLayout adLayout, String message);

    void onAdExpanded(AdLayout adLayout);

    void onAdCollapsed(AdLayout adLayout);
}
