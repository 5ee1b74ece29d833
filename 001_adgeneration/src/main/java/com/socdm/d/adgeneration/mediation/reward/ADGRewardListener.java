/*
 * Callbacks for reward-ad events; each has an empty default body, so a subclass overrides only the
 * events it needs.
 */
package com.socdm.d.adgeneration.mediation.reward;

import java.util.Map;

public abstract class ADGRewardListener {
    public void onReceiveAd() {};
    public void onFailedToReceiveAd() {};
    public void onCloseInterstitial() {};
    public void onShowInterstitial() {};
    public void onCompleteRewardAd(Map map) {};
    public void onShowRewardAd() {};
}
