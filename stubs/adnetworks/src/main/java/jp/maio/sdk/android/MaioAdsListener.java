/*
 * Stand-in for the maio SDK (an ad service that can't be had here), written from its caller in
 * this project: the library's maio wrapper. The events of the SDK's start and of a shown video.
 */
package jp.maio.sdk.android;

public interface MaioAdsListener {
    void onInitialized();

    void onOpenAd(String zoneId);

    void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

    void onClosedAd(String zoneId);

    void onFailed(String zoneId);
}
