/*
 * A fresh ADGInterstitial with its own Recorder is made before each test. preloadShowAndClose()
 * sets the location, preloads until "receive", shows, waits until "close" and then requires
 * exactly receive, reward, close. One test drives ADGReward directly with a JSON param naming the
 * adapter class. Another shows that an adapter that cannot be made ends as NO_AD.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.socdm.d.adgeneration.AdServerTestCase;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.mediation.reward.ADGReward;
import com.socdm.d.adgeneration.mediation.reward.AdColonyMediation;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import stubs.adserver.Loopers;

/**
 * ADGReward and its adapters, each run by ADGInterstitial from the ad server's answer: loaded by
 * preload(), played by show() up to the reward and the close.
 */
public class RewardMediationTest extends AdServerTestCase {

    private ADGInterstitial interstitial;

    @Before
    public void setUpInterstitial() {
        interstitial = new ADGInterstitial(activity);
        interstitial.setAdListener(new Recorder());
    }

    private void preloadShowAndClose(String locationId) {
        interstitial.setLocationId(locationId);
        interstitial.preload();
        assertTrue(Loopers.runUntil(() -> events.contains("receive"), 20000));
        assertTrue(interstitial.show());
        // events.toString() is the failure message, so a timeout shows which events did arrive.
        assertTrue(events.toString(), Loopers.runUntil(() -> events.contains("close"), 10000));
        // The exact list means the reward is reported before the close and each only once.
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
    public void anAdColonyRewardLoadedTwiceIsGrantedOnce() {
        ADGReward reward = new ADGReward();
        reward.setContext(activity);
        reward.setAdUnitId("adcolony-app1");
        // The param is JSON: className gives the adapter's full class name, and zoneId is passed
        // along with it.
        reward.setParam("{\"className\":\"" + AdColonyMediation.class.getName() + "\",\"zoneId\":\"vz1\"}");
        reward.setListener(new ADGNativeInterfaceChildListener() {
            @Override
            public void onCompleteRewardAd(Map map) {
                events.add("reward");
            }

            @Override
            public void onCloseInterstitial() {
                events.add("close");
            }
        });
        assertTrue(reward.loadProcess());
        // A second loadProcess() also returns true, yet the final assertion requires a single
        // reward.
        assertTrue(reward.loadProcess());
        // Idling the main looper lets the posted load work finish before startProcess().
        shadowOf(Looper.getMainLooper()).idle();
        reward.startProcess();
        assertTrue(Loopers.runUntil(() -> events.contains("close"), 10000));
        assertEquals(Arrays.asList("reward", "close"), events);
    }

    @Test
    public void maio() {
        preloadShowAndClose("30104");
    }

    @Test
    public void anAdapterThatCannotBeMadeIsReportedAsNoAd() {
        // This location names an adapter that cannot be created, and the failure reaches the app
        // as NO_AD.
        interstitial.setLocationId("30105");
        interstitial.preload();
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 20000));
        assertEquals(Arrays.asList("NO_AD"), events);
        assertFalse(interstitial.show());
    }
}
