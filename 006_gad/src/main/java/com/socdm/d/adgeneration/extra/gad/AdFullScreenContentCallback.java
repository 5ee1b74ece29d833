/*
 * Full-screen ad presentation events, where a failure to show arrives as an SDK error code and
 * message.
 */
package com.socdm.d.adgeneration.extra.gad;

public interface AdFullScreenContentCallback {

    void onAdFailedToShowFullScreenContent(int code, String message);

    void onAdShowedFullScreenContent();

    void onAdDismissedFullScreenContent();

    void onAdImpression();
}
