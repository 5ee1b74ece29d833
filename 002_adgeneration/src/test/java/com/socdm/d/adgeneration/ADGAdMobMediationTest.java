/*
 * Loads an ADG banner through the Google Mobile Ads Adapter interface, passing the location id
 * under the "parameter" server parameter. RecordingCallback collects what the adapter reports, in
 * order, and keeps the banner view it was given. setUp resets the static banner lifecycle state
 * and starts the stub ad server before each test, and tearDown stops it.
 */
package com.socdm.d.adgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.socdm.d.adgeneration.admobcustomevent.BannerAdLifecycleManagerAccess;
import com.socdm.d.adgeneration.admobcustomevent.RecordingCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/** The Google SDK's side: it creates the adapter by the class name set in its console. */
@RunWith(RobolectricTestRunner.class)
public class ADGAdMobMediationTest {

    private AdServer server;
    private Activity activity;
    private Adapter adapter;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        // The lifecycle state is static; without the reset, a pause or registered callbacks from
        // an earlier test would carry over.
        BannerAdLifecycleManagerAccess.reset();
        server = AdServer.start(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Creation goes through a public no-argument constructor found by reflection, so that
        // constructor must stay.
        adapter = (Adapter) Class.forName("com.socdm.d.adgeneration.ADGAdMobMediation")
                .getConstructor().newInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void loadBanner(String locationId) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", locationId);
        // 300x250 is the size later expected on the ADG's WebView layout params.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters, new AdSize(300, 250), false),
                callback);
    }

    @Test
    public void loadsAnADGBannerAndReportsImpressionAndClick() {
        adapter.initialize(activity, () -> callback.events.add("initialized"),
                Collections.singletonList(new MediationConfiguration(new Bundle())));
        loadBanner("10001");
        // The exact list fixes the order: initialize's callback first, then success, then
        // impression once the ad is shown.
        assertTrue(Loopers.runUntil(() -> callback.events.contains("impression"), 15000));
        assertEquals(Arrays.asList("initialized", "success", "impression"), callback.events);

        ADG adg = (ADG) callback.bannerView;
        WebView adView = adg.getAdView();
        assertEquals(300, adView.getLayoutParams().width);
        assertEquals(250, adView.getLayoutParams().height);
        assertTrue(shadowOf(adView).getLastLoadDataWithBaseURL().data.contains("Sample banner"));

        // A simulated link tap in the ad's WebView appends clicked and then left application after
        // the load events.
        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, "https://www.example.com/landing");
        assertEquals(Arrays.asList("initialized", "success", "impression", "clicked", "left application"),
                callback.events);
    }

    @Test
    public void anEmptyLocationIdFailsAsAnInvalidRequest() {
        // The failure is checked without pumping any looper, so it is reported during loadBannerAd
        // itself, with nothing before it.
        loadBanner("");
        assertEquals(Collections.singletonList("failure " + AdRequest.ERROR_CODE_INVALID_REQUEST), callback.events);
    }
}
