/*
 * Initializes the Mobile Ads SDK and, only when ADG has a child-directed setting, copies the SDK's
 * current request configuration, sets its age-restricted treatment from that state and installs it
 * again. Both ad adapters call this before every load.
 */
package com.socdm.d.adgeneration.adapter.admob;

import android.content.Context;

import com.google.android.gms.ads.AgeRestrictedTreatment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.utils.LogUtils;

public final class GADAdMobInitializer {

    public static void initialize(Context context) {
        MobileAds.initialize(context);
        if (ADGSettings.isSetChildDirected()) {

            // toBuilder starts from the current configuration, so settings other than the age
            // treatment are kept.
            RequestConfiguration.Builder configurationBuilder = MobileAds.getRequestConfiguration().toBuilder();
            //未指定・district-childはageRestrictedTreatmentが「指定なし」
            //under13は「13歳未満」
            switch (ADGSettings.getChildDirectedState()) {
                // A state not listed here leaves the builder unchanged, so the current
                // configuration is set again as it was.
                case under13:
                    configurationBuilder.setAgeRestrictedTreatment(
                            AgeRestrictedTreatment.CHILD);
                    break;
                case notSpecified:
                case districtAufsichtChild:
                    configurationBuilder.setAgeRestrictedTreatment(
                            AgeRestrictedTreatment.UNSPECIFIED);
            }
            RequestConfiguration configuration = configurationBuilder.build();
            MobileAds.setRequestConfiguration(configuration);
            // The log reads the value back from the built configuration, so it shows what was
            // actually installed.
            LogUtils.d("set ageRestrictedTreatment to " + configuration.getAgeRestrictedTreatment() + " by RequestConfiguration.builder.");
        }
    }
}
