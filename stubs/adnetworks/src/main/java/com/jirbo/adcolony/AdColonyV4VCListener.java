/*
 * Stand-in for the AdColony SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The reward of a watched reward ad.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
