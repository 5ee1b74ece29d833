/*
 * Wraps an incentivized-interstitial SDK through reflection. loadProcess builds SDK settings and
 * gets the SDK instance for the ad id. It then creates the incentivized ad in incentivizedAd and
 * preloads it with a load listener. startProcess shows that ad only when the SDK reports it ready,
 * and passes four listener proxies. The reward flow spans two handlers: the reward handler stores
 * a verified reward and sets rewardPending, and the playback handler sends it when the video ends.
 * A reward therefore reaches the caller only if verification comes before the end of playback.
 */
package com.socdm.d.adgeneration.mediation.reward;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppLovinMediation extends ADGRewardMediation {
    /**
     * Created by loadProcess; startProcess and stopProcess call methods on it directly, so both
     * need a successful load first.
     */
    private Object incentivizedAd;
    /**
     * Set when the SDK verifies a reward, and cleared when that reward is delivered at the end of
     * playback.
     */
    private boolean rewardPending;
    /**
     * The verification callback's reward map, from which the playback handler reads the currency
     * and amount keys.
     */
    private Map rewardParams;

    /* load process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean loadProcess() {
        try {
            Class appLovinSdkSettings = Class.forName("com.applovin.sdk.AppLovinSdkSettings");

            /* インスタンス化 */
            Object settings = appLovinSdkSettings.getConstructor().newInstance();

            /* 設定値上書き */
            Method setAutoPreloadSizes = settings.getClass().getMethod("setAutoPreloadSizes", String.class);
            // Automatic preloading is limited to the interstitial size and to the regular and
            // reward types, before the settings object is handed to getInstance.
            setAutoPreloadSizes.invoke(settings, "INTER");
            Method setAutoPreloadTypes = settings.getClass().getMethod("setAutoPreloadTypes", String.class);
            setAutoPreloadTypes.invoke(settings, "REGULAR,REWARD");

            /* AppLovinSdkの取得 */
            Class appLovinSdk = Class.forName("com.applovin.sdk.AppLovinSdk");
            Method getInstance = appLovinSdk.getMethod("getInstance", String.class, appLovinSdkSettings, Context.class);
            // Static getInstance takes the ad id as the SDK key, together with the settings and
            // the context.
            Object appLovinSdkInstance = getInstance.invoke(null, this.adId, settings, this.context);

            /* 初期化 */
            Class incentivizedInterstitialClass = Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial");
            Method createIncentivizedInterstitial = incentivizedInterstitialClass.getMethod("create", appLovinSdk);
            // Stored so that startProcess and stopProcess reach the same ad object.
            this.incentivizedAd = createIncentivizedInterstitial.invoke(null, appLovinSdkInstance);

            /* リスナーの設定 */
            Class appLovinAdLoadListener = Class.forName("com.applovin.sdk.AppLovinAdLoadListener");
            Object loadListener = createProxyInstance(appLovinAdLoadListener, new AppLovinAdLoadHandler());

            Method preload = incentivizedInterstitialClass.getMethod("preload", appLovinAdLoadListener);
            // The load result is reported through AppLovinAdLoadHandler; true here means only that
            // the reflective calls up to preload succeeded.
            preload.invoke(incentivizedAd, loadListener);

            return true;
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException |
                InvocationTargetException | InstantiationException e) {
            e.printStackTrace();
            LogUtils.w("not found applovin classes.");
            return false;
        }
    }

    /* start process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startProcess() {
        try {
            Method isAdReadyToDisplay = incentivizedAd.getClass().getMethod("isAdReadyToDisplay");
            // The ready flag is read through toString and Boolean.valueOf, so any text other than
            // "true" (ignoring case) counts as not ready. When the ad is not ready, nothing is
            // shown and no event is sent.
            Boolean isAdReady = Boolean.valueOf(isAdReadyToDisplay.invoke(incentivizedAd).toString());

            if(isAdReady) {
                Class appLovinAdRewardListener = Class.forName("com.applovin.sdk.AppLovinAdRewardListener");
                Class appLovinAdVideoPlaybackListener = Class.forName("com.applovin.sdk.AppLovinAdVideoPlaybackListener");
                Class appLovinAdDisplayListener = Class.forName("com.applovin.sdk.AppLovinAdDisplayListener");
                Class appLovinAdClickListener = Class.forName("com.applovin.sdk.AppLovinAdClickListener");

                Object appLovinAdRewardListenerInstance = createProxyInstance(appLovinAdRewardListener, new AppLovinAdRewardHandler());
                Object appLovinAdVideoPlaybackListenerInstance = createProxyInstance(appLovinAdVideoPlaybackListener, new AppLovinAdVideoPlaybackHandler());
                Object appLovinAdDisplayListenerInstance = createProxyInstance(appLovinAdDisplayListener, new AppLovinAdDisplayHandler());
                Object appLovinAdClickListenerInstance = createProxyInstance(appLovinAdClickListener, new AppLovinAdClickHandler());

                // show is looked up by its exact five parameter types, and the context has to be
                // an Activity for the invoke to match.
                Method show = incentivizedAd.getClass().getMethod("show", Activity.class,
                        appLovinAdRewardListener,
                        appLovinAdVideoPlaybackListener,
                        appLovinAdDisplayListener,
                        appLovinAdClickListener);
                show.invoke(incentivizedAd, this.context, appLovinAdRewardListenerInstance,
                        appLovinAdVideoPlaybackListenerInstance,
                        appLovinAdDisplayListenerInstance,
                        appLovinAdClickListenerInstance);

                // onShowInterstitial is sent as soon as show returns; onShowRewardAd comes later
                // from the display handler's adDisplayed.
                this.listener.onShowInterstitial();
            }

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            // Any reflection failure while showing is reported as a failed receive.
            this.listener.onFailedToReceiveAd();
            e.printStackTrace();
        }
    }

    /* stop process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stopProcess() {
        try {
            // Any failure while dismissing is only logged.
            Method dismiss = incentivizedAd.getClass().getMethod("dismiss");
            dismiss.invoke(incentivizedAd);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkOSVersion() {
        // The floor here is API 19, which the reflective multi-catch blocks need.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    private class AppLovinAdLoadHandler implements InvocationHandler {
        private AppLovinMediation mediation = AppLovinMediation.this;
        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            // The two names are checked separately. For failedToReceiveAd, args[0] is logged as
            // the error code after the failure is reported.
            if("adReceived".equals(methodName)) {
                mediation.listener.onReceiveAd();
            }

            if("failedToReceiveAd".equals(methodName)) {
                mediation.listener.onFailedToReceiveAd();
                final String log = "Rewarded video failed to load with error code : %s";
                LogUtils.d(String.format(log, args[0]));
            }
            return null;
        }
    }

    private class AppLovinAdVideoPlaybackHandler implements InvocationHandler {
        private AppLovinMediation mediation = AppLovinMediation.this;
        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            switch(methodName) {
                case "videoPlaybackBegan":
                    break;
                case "videoPlaybackEnded":
                    // The reward is delivered only when one is pending, and the flag is cleared
                    // first, so a second playback-ended call sends nothing. Example:
                    // userRewardVerified with a currency and an amount, then videoPlaybackEnded,
                    // gives exactly one onCompleteRewardAd.
                    if(mediation.rewardPending) {
                        mediation.rewardPending = false;

                        String currency = (String) mediation.rewardParams.get("currency");
                        String amount = (String) mediation.rewardParams.get("amount");

                        // The new map holds only currency and amount; any other keys in
                        // rewardParams are left out.
                        Map map = new HashMap();
                        map.put("currency", currency);
                        map.put("amount", amount);

                        mediation.listener.onCompleteRewardAd(map);
                    }
                    break;
            }
            return null;
        }
    }

    private class AppLovinAdRewardHandler implements InvocationHandler {
        private AppLovinMediation mediation = AppLovinMediation.this;

        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            switch(methodName) {
                case "userRewardVerified":
                    // args[1] carries the reward details. They are kept only if they are a
                    // HashMap; otherwise rewardPending stays false and no reward is sent.
                    if(args[1] instanceof HashMap) {
                        mediation.rewardParams = (Map) args[1];
                        mediation.rewardPending = true;
                    }
                    break;
                // Each of these four outcomes is reported as a failed receive, which is the
                // listener's only failure callback.
                case "validationRequestFailed":
                case "userOverQuota":
                case "userRewardRejected":
                case "userDeclinedToViewAd":
                    mediation.listener.onFailedToReceiveAd();
                    break;
            }
            return null;
        }
    }

    private class AppLovinAdDisplayHandler implements InvocationHandler {
        private AppLovinMediation mediation = AppLovinMediation.this;

        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            switch(methodName) {
                // adDisplayed becomes onShowRewardAd and adHidden becomes onCloseInterstitial;
                // startProcess has already sent onShowInterstitial.
                case "adDisplayed":
                    mediation.listener.onShowRewardAd();
                    break;
                case "adHidden":
                    mediation.listener.onCloseInterstitial();
                    break;
            }
            return null;
        }
    }

    /**
     * Implements the click listener that show requires; each call is only logged and returns null.
     */
    private class AppLovinAdClickHandler implements InvocationHandler {
        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            if("adClicked".equals(methodName)) {}
            return null;
        }
    }
}
