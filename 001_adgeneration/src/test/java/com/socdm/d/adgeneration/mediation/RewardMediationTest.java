package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/**
 * ADGReward and its adapters, each run by ADGInterstitial from the ad server's answer: loaded by
 * preload(), played by show() up to the reward and the close.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardMediationTest {

    private AdServer server;
    private ADGInterstitial interstitial;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = AdServer.start(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        interstitial = new ADGInterstitial(activity);
        interstitial.setAdListener(new ADGInterstitialListener() {
            @Override
            public void onReceiveAd() {
                events.add("receive");
            }

            @Override
            public void onFailedToReceiveAd(ADGErrorCode code) {
                events.add(code.name());
            }

            @Override
            public void onCompleteRewardAd() {
                events.add("reward");
            }

            @Override
            public void onCloseInterstitial() {
                events.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void preloadShowAndClose(String locationId) {
        interstitial.setLocationId(locationId);
        interstitial.preload();
        assertTrue(Loopers.runUntil(() -> events.contains("receive"), 20000));
        assertTrue(interstitial.show());
        assertTrue(events.toString(), Loopers.runUntil(() -> events.contains("close"), 10000));
        assertEquals(Arrays.asList("receive", "reward", "close"), events);
    }

    @Test
    public void unityAds() {
        preloadShowAndClose("30101");
    }

    @Test
    public void appLovin() {
        preloadShowAndClose("30102");
    }

    @Test
    public void adColony() {
        preloadShowAndClose("30103");
    }

    @Test
    public void maio() {
        preloadShowAndClose("30104");
    }

    @Test
    public void anAdapterThatCannotBeMadeIsReportedAsNoAd() {
        interstitial.setLocationId("30105");
        interstitial.preload();
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 20000));
        assertEquals(Arrays.asList("NO_AD"), events);
        assertFalse(interstitial.show());
    }
}
