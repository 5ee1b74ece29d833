/*
 * Stand-in for the AppVador ad SDK (an ad service that can't be had here), written from its callers
 * in this project: the events of an ad manager.
 */
package com.appvador.ads;

public interface AdListener {

    void onReadyToPlayAd();

    void onPlayingAd();

    void onFailedToPlayAd(ErrorCode errorCode);

    void onCompletionAd();

    void onClickAd();

    void onUnmuteAd();

    void onMuteAd();

    void onCloseAd();

    void onReplayAd();
}
