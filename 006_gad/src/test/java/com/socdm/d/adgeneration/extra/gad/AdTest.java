/*
 * Checks that Ad's three factory methods turn Google Mobile Ads callbacks into calls on the
 * library's own AdListener, AdCallback and AdFullScreenContentCallback interfaces. One Recorder
 * implements all three and appends a short string per call to a shared events list. Each test
 * fires SDK callbacks in a set order and compares the whole list at once, which checks both the
 * forwarding and that no event is dropped, doubled or reordered. Errors reach the recorder as just
 * a code and a message.
 */
package com.socdm.d.adgeneration.extra.gad;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Read by the inner Recorder, which is why Recorder is a non-static inner class; JUnit builds
     * a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder recorder = new Recorder();

    @Test
    public void createAdListenerForwardsEachEvent() {
        com.google.android.gms.ads.AdListener listener = Ad.createAdListener(recorder);
        listener.onAdLoaded();
        listener.onAdImpression();
        listener.onAdClicked();
        listener.onAdOpened();
        listener.onAdClosed();
        // The LoadAdError's code and message reach onAdFailedToLoad as plain values, giving
        // "failed 2 no fill"; its domain string does not appear in the recorded line.
        listener.onAdFailedToLoad(new LoadAdError(2, "no fill", "test"));
        assertEquals(Arrays.asList("loaded", "impression", "clicked", "opened", "closed", "failed 2 no fill"), events);
    }

    @Test
    public void createAdCallbackHandsOverTheAdOrTheError() {
        InterstitialAdLoadCallback callback = Ad.createAdCallback(recorder);
        // An empty anonymous subclass is enough, because the recorded string uses the object's
        // toString and the expected list is built from this same object.
        InterstitialAd interstitialAd = new InterstitialAd() {
        };
        callback.onAdLoaded(interstitialAd);
        callback.onAdFailedToLoad(new LoadAdError(1, "invalid", "test"));
        assertEquals(Arrays.asList("loaded " + interstitialAd, "failed 1 invalid"), events);
    }

    @Test
    public void createFullScreenContentCallbackForwardsEachEvent() {
        FullScreenContentCallback callback = Ad.createFullScreenContentCallback(recorder);
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        callback.onAdDismissedFullScreenContent();
        // Show failures are flattened the same way: code 0 and message "already shown" become
        // "failed to show 0 already shown".
        callback.onAdFailedToShowFullScreenContent(new AdError(0, "already shown", "test"));
        assertEquals(Arrays.asList("showed", "impression", "dismissed", "failed to show 0 already shown"), events);
    }

    /**
     * The two onAdLoaded overloads record different strings, plain "loaded" without an argument
     * and "loaded" plus the ad when given an InterstitialAd, so the list shows which path ran.
     */
    private class Recorder implements AdListener, AdCallback, AdFullScreenContentCallback {
        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode, String errorMsg) {
            events.add("failed " + errorCode + " " + errorMsg);
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            events.add("loaded " + interstitialAd);
        }

        @Override
        public void onAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(int code, String message) {
            events.add("failed to show " + code + " " + message);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            events.add("showed");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            events.add("dismissed");
        }
    }
}
