/*
 * Stand-in for the AppLovin SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The outcome of the reward check of a shown ad.
 */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(Object ad, Map response);

    void validationRequestFailed(Object ad, int responseCode);

    void userOverQuota(Object ad, Map response);

    void userRewardRejected(Object ad, Map response);

    void userDeclinedToViewAd(Object ad);
}
