/*
 * Events forwarded by Ad.createAdListener, where a load failure arrives as an SDK error code and
 * message.
 */
package com.socdm.d.adgeneration.extra.gad;

// Mirrors the callbacks of com.google.android.gms.ads.AdListener
public interface AdListener {

    void onAdClosed();

    void onAdFailedToLoad(int errorCode, String errorMsg);

    void onAdClicked();

    void onAdOpened();

    void onAdLoaded();

    void onAdImpression();
}
