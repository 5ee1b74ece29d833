/*
 * Tests BannerAdLoader, which turns a Google mediation banner request into an ADG load for
 * location 10001 and maps ADG's results onto the mediation callback. An ActivityController lets
 * tests pause and resume the activity. adRequests() counts ad requests on the stub server, so a
 * reload or refresh shows as a rise. setUp resets the static lifecycle state first, because the
 * paused state is shared by every loader.
 */
package com.socdm.d.adgeneration.admobcustomevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

@RunWith(RobolectricTestRunner.class)
public class BannerAdLoaderTest {

    private AdServer server;
    private ActivityController<Activity> controller;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        BannerAdLifecycleManagerAccess.reset();
        server = AdServer.start(null);
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each loader gets its own callback, so loads made at different lifecycle stages record their
     * events apart.
     */
    private BannerAdLoader loader(RecordingCallback callback) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", "10001");
        return new BannerAdLoader(new MediationBannerAdConfiguration(controller.get(), serverParameters,
                new AdSize(320, 50), false), callback);
    }

    private long adRequests() {
        // Only ad requests count; other requests to the same stub server, such as trackers, are
        // left out.
        return server.getRequests().stream().filter(r -> r.startsWith("d.adserver.example/adsv/v1")).count();
    }

    @Test
    public void onlyTheFourNoAdCodesFailAsNoFillOthersRestartLoading() {
        BannerAdLoader loader = loader(callback);
        loader.loadAd();
        // The first load must succeed, so the loader has a running banner before failures are fed
        // to it.
        assertTrue(Loopers.runUntil(() -> callback.events.contains("impression"), 15000));
        callback.events.clear();

        for (ADGErrorCode code : Arrays.asList(ADGErrorCode.NO_AD, ADGErrorCode.NEED_CONNECTION,
                ADGErrorCode.RECEIVED_FILLER, ADGErrorCode.EXCEED_LIMIT)) {
            // Calling the listener method directly stands in for ADG reporting each code.
            loader.onFailedToReceiveAd(code);
        }
        // Each of the four codes becomes its own no-fill failure, four in all.
        assertEquals(Collections.nCopies(4, "failure " + AdRequest.ERROR_CODE_NO_FILL), callback.events);

        callback.events.clear();
        long requests = adRequests();
        // Any other code makes the loader load again: the request count rises and no failure
        // reaches the callback.
        loader.onFailedToReceiveAd(ADGErrorCode.COMMUNICATION_ERROR);
        assertTrue(Loopers.runUntil(() -> adRequests() > requests, 15000));
        assertFalse(callback.events.stream().anyMatch(e -> e.startsWith("failure")));
    }

    @Test
    public void aPausedActivityStopsBannersAndRefusesLoadsUntilResumed() {
        loader(callback).loadAd();
        assertTrue(Loopers.runUntil(() -> callback.events.contains("impression"), 15000));
        long requests = adRequests();

        controller.pause();
        // the served ad refreshes every 30 s while its banner runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // runUntil returning false after 1 s means the paused activity's banner made no new ad
        // request.
        assertFalse(Loopers.runUntil(() -> adRequests() > requests, 1000));

        RecordingCallback whilePaused = new RecordingCallback();
        loader(whilePaused).loadAd();
        // A load while paused fails at once with an internal error instead of starting.
        assertEquals(Collections.singletonList("failure " + AdRequest.ERROR_CODE_INTERNAL_ERROR), whilePaused.events);

        // Once resumed, a fresh loader's load must succeed again.
        controller.resume();
        RecordingCallback afterResume = new RecordingCallback();
        loader(afterResume).loadAd();
        assertTrue(Loopers.runUntil(() -> afterResume.events.contains("success"), 15000));
    }
}
