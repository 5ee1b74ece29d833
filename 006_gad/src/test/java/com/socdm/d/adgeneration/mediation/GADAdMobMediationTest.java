/*
 * Runs one ADG load end to end against a locally started AdServer and checks the result. The
 * listener must first hear receive rather than an error code, and an AdView must sit somewhere in
 * the ADG's view tree. The server is started before each test and stopped after it, so the ADG's
 * requests have somewhere to go.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGListener;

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

/** ADG runs the library's own AdMob child, which reaches the SDK and extra.gad by reflection. */
@RunWith(RobolectricTestRunner.class)
public class GADAdMobMediationTest {

    private AdServer server;

    @Before
    public void setUp() {
        server = AdServer.start(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first walk that returns true at the first AdView in the subtree and false when there
     * is none.
     */
    private static boolean holdsAdView(View view) {
        if (view instanceof AdView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsAdView(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void adgRunsTheChildNamedByTheAnswerAndHearsTheLoadedAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        ADG adg = new ADG(activity);
        adg.setLocationId("40003");
        adg.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                events.add("receive");
            }

            @Override
            public void onFailedToReceiveAd(ADGErrorCode code) {
                // Errors are recorded by name, so on a failure the assertion message shows the
                // error code instead of receive.
                events.add(code.name());
            }
        });
        adg.start();
        // Pumps the loopers until the first listener event arrives or 15 seconds pass. On a
        // timeout the test fails here, before events.get(0) could throw.
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 15000));
        assertEquals("receive", events.get(0));
        assertTrue(holdsAdView(adg));
    }
}
