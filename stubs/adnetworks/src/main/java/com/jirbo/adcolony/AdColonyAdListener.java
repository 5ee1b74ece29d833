/*
 * Stand-in for the AdColony SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The start and end of a shown ad.
 */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyV4VCAd ad);

    void onAdColonyAdAttemptFinished(AdColonyV4VCAd ad);
}
