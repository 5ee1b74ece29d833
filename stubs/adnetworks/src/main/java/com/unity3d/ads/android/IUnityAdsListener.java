/*
 * Stand-in for the Unity Ads SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. The events of a fetch and of a shown video.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onFetchCompleted();

    void onFetchFailed();

    void onShow();

    void onHide();

    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);
}
