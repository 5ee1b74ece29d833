package com.socdm.d.adgeneration.mediation;

import java.util.Map;

/**
 * Events a mediation child reports to its owner. Every callback defaults to a no-op.
 */
public abstract class ADGNativeInterfaceChildListener {
    public void onReceiveAd() {}
    public void onReceiveAd(Object ad) {}
    public void onFailedToReceiveAd() {}
    public void onOpenUrl() {}
    public void onClickAd() {}
    public void onShowInterstitial() {}
    public void onCloseInterstitial() {}
    public void onCompleteMovieAd() {}
    public void onReplayMovieAd() {}
    public void onCompleteRewardAd(Map map) {}
    public void onShowRewardAd() {}
}
