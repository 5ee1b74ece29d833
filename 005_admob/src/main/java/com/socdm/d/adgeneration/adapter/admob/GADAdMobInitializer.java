/*
 * Initializes the Google Mobile Ads SDK and, when ADGSettings has a child-directed choice set,
 * writes that choice into the SDK-wide RequestConfiguration. Both mediation classes call it at the
 * start of loading, so it runs on every load.
 */
package com.socdm.d.adgeneration.adapter.admob;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.utils.LogUtils;

public final class GADAdMobInitializer {

    public static void initialize(Context context) {
        // AdMobのSDKを初期化
        MobileAds.initialize(context);

        if (ADGSettings.isSetChildDirected()) {
            // 指定したtagForChildDirectedTreatmentを適用する場合
            final RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
            switch (ADGSettings.getChildDirectedState()) {
                case FALSE:
                    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
                    break;
                case TRUE:
                    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                    break;
                case UNSPECIFIED:
                    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
                    break;
                // Any other state leaves the tag as it was in the copied configuration.
                default:
                    break;
            }
            final RequestConfiguration requestConfiguration = builder.build();
            // Applies to the whole SDK, so later requests from any caller use it, not only this
            // adapter's.
            MobileAds.setRequestConfiguration(requestConfiguration);
            LogUtils.d("set childDirected to " + requestConfiguration.getTagForChildDirectedTreatment() + " by RequestConfiguration.builder.");
        }
    }
}
