package com.socdm.d.adgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;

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

@RunWith(RobolectricTestRunner.class)
public class ADGTest {

    private AdServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = AdServer.start(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ADG banner(String locationId) {
        ADG adg = new ADG(activity);
        adg.setLocationId(locationId);
        adg.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                events.add("receive");
            }

            @Override
            public void onFailedToReceiveAd(ADGErrorCode code) {
                events.add(code.name());
            }

            @Override
            public void onClickAd() {
                events.add("click");
            }
        });
        return adg;
    }

    @Test
    public void showsTheServedHtmlAdAndReportsIt() {
        ADG adg = banner("10001");
        adg.start();
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 15000));
        assertEquals("receive", events.get(0));
        String html = shadowOf(adg.getAdView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Sample banner"));
    }
}
