/*
 * Checks the AdMob adapter both end to end and in parts. start builds an ADG against a locally
 * started AdServer, waits for its first listener event and returns the ADG, so tests can then read
 * the events list or search the view tree for an AdView. Other tests call GADAdMobMediation's size
 * choice and GADAdMobInitializer directly. setUp and tearDown give each test a fresh server and
 * activity, and reset the global child-directed setting so one test's value does not leak into the
 * next.
 */
package com.socdm.d.adgeneration.adapter.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AgeRestrictedTreatment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.ADGSettings.ChildDirectedState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/** ADG runs the AdMob children that the ad server's answer names. */
@RunWith(RobolectricTestRunner.class)
public class GADAdMobMediationTest {

    private AdServer server;
    private Activity activity;
    /**
     * Holds whatever the listener reports, in arrival order: the string receive, a loaded ad
     * object, or an ADGErrorCode.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Started before each test so that every ADG request made in it reaches this server.
        server = AdServer.start(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // ADGSettings keeps this state statically, so without the reset,
        // initializerAppliesTheChildDirectedState would leave its last value in place for later
        // tests.
        ADGSettings.setChildDirectedState(ChildDirectedState.notSpecified);
    }

    private ADG start(String locationId) {
        ADG adg = new ADG(activity);
        adg.setLocationId(locationId);
        // Uses the same 728 by 90 free frame that getAdSize maps to IAB_LEADERBOARD in the size
        // test below.
        adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(728, 90));
        adg.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                events.add("receive");
            }

            @Override
            public void onReceiveAd(Object ad) {
                events.add(ad);
            }

            @Override
            public void onFailedToReceiveAd(ADGErrorCode code) {
                events.add(code);
            }
        });
        adg.start();
        // Pumps the loopers until the first listener event arrives or 15 seconds pass; callers
        // only look at that first event.
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 15000));
        return adg;
    }

    /**
     * Depth-first search that returns the first AdView in the subtree, or null when there is none.
     * The ADG itself is passed in, so the adapter's view must sit somewhere inside it.
     */
    private static AdView findAdView(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void runsTheBannerChildAndShowsItsAdViewInTheFrame() {
        ADG adg = start("40001");
        assertEquals("receive", events.get(0));
        assertNotNull(findAdView(adg));
    }

    @Test
    public void getAdSizePicksTheLargestStandardSizeThatFits() {
        GADAdMobMediation mediation = new GADAdMobMediation();
        mediation.setContext(activity);
        // Frames run from large to small, and each row pairs with the expected size at the same
        // index; for example, 320 by 250 gives IAB_MRECT and 320 by 100 gives LARGE_BANNER.
        int[][] frames = {{728, 90}, {468, 60}, {320, 250}, {320, 100}, {200, 40}};
        GADAdMobMediation.AdMobAdSizes[] expected = {
                GADAdMobMediation.AdMobAdSizes.IAB_LEADERBOARD, GADAdMobMediation.AdMobAdSizes.IAB_BANNER,
                GADAdMobMediation.AdMobAdSizes.IAB_MRECT, GADAdMobMediation.AdMobAdSizes.LARGE_BANNER,
                GADAdMobMediation.AdMobAdSizes.BANNER};
        for (int i = 0; i < frames.length; i++) {
            mediation.setSize(frames[i][0], frames[i][1]);
            assertEquals(expected[i], mediation.getAdSize());
        }
        // The last frame, 200 by 40, is still set, so SMART_BANNER here comes from the expand flag
        // and not from the frame.
        mediation.setExpandFrame(true);
        assertEquals(GADAdMobMediation.AdMobAdSizes.SMART_BANNER, mediation.getAdSize());
    }

    @Test
    public void runsTheNativeChildAndHandsOverTheNativeAd() {
        start("40002");
        // A native child hands its NativeAd to onReceiveAd(Object) instead of the no-argument
        // onReceiveAd, so the first event is the ad object itself.
        assertTrue(events.get(0) instanceof NativeAd);
    }

    @Test
    public void initializerAppliesTheChildDirectedState() {
        ADGSettings.setChildDirectedState(ChildDirectedState.under13);
        GADAdMobInitializer.initialize(activity);
        assertEquals(AgeRestrictedTreatment.CHILD, MobileAds.getRequestConfiguration().getAgeRestrictedTreatment());

        // A state other than under13 must give UNSPECIFIED. This also shows that a second
        // initialize call replaces the CHILD value set by the first.
        ADGSettings.setChildDirectedState(ChildDirectedState.districtAufsichtChild);
        GADAdMobInitializer.initialize(activity);
        assertEquals(AgeRestrictedTreatment.UNSPECIFIED, MobileAds.getRequestConfiguration().getAgeRestrictedTreatment());
    }
}
