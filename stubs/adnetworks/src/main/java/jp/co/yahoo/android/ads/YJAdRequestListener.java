/*
 * Stand-in for the Yahoo ad SDK (an ad service that can't be had here), written from its caller in
 * this project: the outcome of an ad request.
 */
package jp.co.yahoo.android.ads;

public interface YJAdRequestListener {

    void onLoaded(YJAdView adView);

    void onFailed(YJAdView adView, String message);

    void onNotExistAvailableAd(YJAdView adView);
}
