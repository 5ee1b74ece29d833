/*
 * Base class for tests against the test ad server. Before each test it starts a fresh server and
 * builds a resumed plain Activity, and after each test it stops the server. Recorder is an inner
 * class, so every listener a test creates writes into that test instance's events list, in the
 * order the callbacks arrive.
 */
package com.socdm.d.adgeneration;

import android.app.Activity;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.adserver.AdServer;

/** Tests against the stand-in ad server, with an Activity and the events a Recorder heard. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTestCase {

    protected AdServer server;
    protected Activity activity;
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void startServer() {
        server = AdServer.start(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Records into events: "receive", the ad handed over, the error code's name, "click", "reward"
     * and "close".
     */
    public class Recorder extends ADGInterstitialListener {

        public Recorder() {
        }

        /**
         * Sets the failed limit before any load; ADGTest uses 2 to reach EXCEED_LIMIT.
         */
        public Recorder(int failedLimit) {
            setFailedLimit(failedLimit);
        }

        @Override
        public void onReceiveAd() {
            events.add("receive");
        }

        @Override
        public void onReceiveAd(Object ad) {
            // The ad object itself goes into the list, which is why the list holds Object rather
            // than String.
            events.add(ad);
        }

        @Override
        public void onFailedToReceiveAd(ADGErrorCode code) {
            // Records the enum name, such as "NO_AD", so tests can compare against plain strings.
            events.add(code.name());
        }

        @Override
        public void onClickAd() {
            events.add("click");
        }

        @Override
        public void onCompleteRewardAd() {
            events.add("reward");
        }

        @Override
        public void onCloseInterstitial() {
            events.add("close");
        }
    }
}
