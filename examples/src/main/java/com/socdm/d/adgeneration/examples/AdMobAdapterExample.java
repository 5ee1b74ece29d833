/*
 * Acts as the host SDK for a mediation adapter under Robolectric. It starts the local AdServer
 * with the -Ddata property, builds an activity, loads the adapter class reflectively, initializes
 * it and requests one banner, using a single Bundle of server parameters for both. Either load
 * callback prints and sets done, while run pumps loopers through Loopers.runUntil until done is
 * set or the limit of 30000 passes, then stops the server.
 */
package com.socdm.d.adgeneration.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/**
 * Plays the Google Mobile Ads SDK's part for the adapter of 002: it creates ADGAdMobMediation by
 * class name, initializes it and asks it for a 320x50 banner for the location id -Dlocation (the
 * server parameter "parameter"), then prints what the adapter reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdapterExample {

    /**
     * Set by onSuccess or onFailure to end the wait in run. It is never reset, so run waits for
     * one answer only.
     */
    private boolean done;

    @Test
    public void run() throws Exception {
        String location = System.getProperty("location", "10001");
        AdServer server = AdServer.start(System.getProperty("data"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The class is looked up by name, so this file has no compile-time link to the adapter. A
        // missing class or public no-argument constructor throws out of run and fails the test.
        Adapter adapter = (Adapter) Class.forName("com.socdm.d.adgeneration.ADGAdMobMediation")
                .getConstructor().newInstance();
        // One Bundle serves both initialize and the banner request, so the adapter reads the
        // location under "parameter" in both.
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", location);
        adapter.initialize(activity, () -> System.out.println("initialize: succeeded"),
                Collections.singletonList(new MediationConfiguration(serverParameters)));
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters, new AdSize(320, 50), false),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        View view = ad.getView();
                        System.out.println("onSuccess: banner view " + view.getClass().getName());
                        printHtml(view);
                        // Set only after printHtml returns, so the wait cannot end before the view
                        // is described.
                        done = true;
                        return new MediationBannerAdCallback() {
                            @Override
                            public void reportAdImpression() {
                                System.out.println("reportAdImpression");
                            }

                            @Override
                            public void reportAdClicked() {
                                System.out.println("reportAdClicked");
                            }

                            @Override
                            public void onAdLeftApplication() {
                                System.out.println("onAdLeftApplication");
                            }
                        };
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        // Failure also sets done, so a failed load ends the wait at once instead
                        // of at the limit.
                        System.out.println("onFailure: " + adError);
                        done = true;
                    }
                });
        // The boolean from runUntil is ignored. On a timeout the example goes straight on to stop
        // the server without printing anything more.
        Loopers.runUntil(() -> done, 30000);
        server.stop();
    }

    /** Prints the HTML that the banner's WebView shows. */
    private static void printHtml(View view) {
        // The walk stops at a WebView that has data from loadDataWithBaseURL. A WebView without it
        // is still a ViewGroup, so its children are searched, as are those of any other ViewGroup,
        // depth first.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println("  html: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printHtml(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
