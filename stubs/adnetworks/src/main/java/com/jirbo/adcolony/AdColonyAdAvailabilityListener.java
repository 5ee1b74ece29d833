/*
 * Stand-in for the AdColony SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. A zone's ad becoming ready or not.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
