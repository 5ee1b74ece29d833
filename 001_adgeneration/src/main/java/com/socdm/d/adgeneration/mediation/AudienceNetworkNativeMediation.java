/*
 * Mediates native ads from an ad SDK that is reached only through reflection and dynamic proxies.
 * loadProcess picks one of two paths from param. Type 2 builds a NativeAdsManager that requests a
 * batch at once. Any other type builds a single NativeAd, whose loadAd is sent later from
 * startProcess. Proxy handlers forward SDK callbacks to listener, and views built on the manager
 * path are added to layout. A static error timestamp blocks new loads for 15 seconds after a
 * reported error, and finishProcess clears nativeAd and adsManager so that late callbacks are
 * ignored.
 */
package com.socdm.d.adgeneration.mediation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.utils.ClassUtils;
import com.socdm.d.adgeneration.utils.DisplayUtils;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EnumSet;

import org.json.JSONObject;

public class AudienceNetworkNativeMediation extends ADGNativeInterfaceChild {

    /**
     * The single-ad instance for the non-manager path. errorProcess and finishProcess null it,
     * which makes AdListenerHandler drop later callbacks and startProcess skip loadAd.
     */
    private Object nativeAd;
    /**
     * The scroll view created on the manager path, kept so that finishProcess can remove it from
     * layout.
     */
    private Object adView = null;
    /**
     * Seconds since the epoch of the last reported ad error. It is static, so an error in one
     * instance also delays loads in every other instance of this class.
     */
    private static long lastErrorTime = 0;
    /**
     * The batch manager for the type 2 path. NativeAdsManagerListener treats null here as a
     * finished mediation and ignores its callbacks.
     */
    private Object adsManager;

    @Override
    public boolean checkOSVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return true;
        return false;
    }

    @Override
    public boolean loadProcess() {
        try {
            // Cooldown check in whole seconds: with lastErrorTime 1000, a load at 1010 returns
            // false (1010 < 1015), and a load at 1015 goes ahead.
            if (System.currentTimeMillis() / 1000 < lastErrorTime + 15) return false;
            JSONObject paramJson = JsonUtils.fromJson(param);
            // Type 2 sends its request at once inside loadNativeAds, so nativeAd stays null and
            // startProcess does nothing on that path.
            if (paramJson.optInt("type") == 2) return loadNativeAds();
            Class<?> nativeAdClass = Class.forName("com.facebook.ads.NativeAd");
            Constructor<?> constructor = nativeAdClass.getConstructor(Context.class, String.class);
            nativeAd = constructor.newInstance(context, adUnitId);
            Class<?> adListenerClass = Class.forName("com.facebook.ads.AdListener");
            InvocationHandler adListenerHandler = new AdListenerHandler();
            // The proxy routes every AdListener callback to AdListenerHandler.invoke, which
            // dispatches on the method name.
            Object adListenerProxy = Proxy.newProxyInstance(adListenerClass.getClassLoader(), new Class[]{adListenerClass}, adListenerHandler);
            Method setAdListenerMethod = nativeAd.getClass().getMethod("setAdListener", adListenerClass);
            setAdListenerMethod.invoke(nativeAd, adListenerProxy);
        } catch (ClassNotFoundException | ClassCastException | IllegalAccessException | InstantiationException | InvocationTargetException | IllegalArgumentException | NoSuchMethodException e) {
            // errorProcess also clears nativeAd, so a failed setup leaves no half-built ad for
            // startProcess.
            errorProcess(e);
            LogUtils.w("not found AudienceNetwork classes.");
            return false;
        }
        return true;
    }

    @Override
    public void startProcess() {
        if (nativeAd != null) {
            try {
                // Only the single-ad path reaches here; the request prepared in loadProcess is
                // sent now.
                Method loadAdMethod = nativeAd.getClass().getMethod("loadAd");
                loadAdMethod.invoke(nativeAd);
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
                errorProcess(e);
            }
        }
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public void finishProcess() {
        // Teardown order: destroy the ad, detach the scroll view, then null both SDK objects, so
        // that proxy handlers still held by the SDK see a finished mediation.
        if (nativeAd != null) {
            try {
                Method destroyMethod = nativeAd.getClass().getMethod("destroy");
                destroyMethod.invoke(nativeAd);
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException | NoSuchMethodException e) {
                errorProcess(e);
            }
        }
        if (adView != null) {
            layout.removeView((View) adView);
            adView = null;
        }
        nativeAd = null;
        adsManager = null;
    }

    @Override
    public void errorProcess(Exception e) {
        // Clearing nativeAd after the parent's handling makes AdListenerHandler ignore anything
        // the SDK reports afterwards.
        super.errorProcess(e);
        nativeAd = null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean loadNativeAds() {
        // count from ext is the number of ads the manager is asked for, so ext is expected in
        // param on this path.
        JSONObject ext = JsonUtils.fromJson(param).optJSONObject("ext");
        int count = ext.optInt("count");
        try {
            //リクエスト発行の準備
            final Class<?> nativeAdsManagerClass = Class.forName("com.facebook.ads.NativeAdsManager");
            Constructor<?> constructor = nativeAdsManagerClass.getConstructor(new Class[]{Context.class, String.class, int.class});
            adsManager = constructor.newInstance(context, adUnitId, count);
            //リスナの登録
            Class<?> listenerClass = Class.forName("com.facebook.ads.NativeAdsManager$Listener");
            InvocationHandler nativeAdsManagerListener = new NativeAdsManagerListener();
            Object listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, nativeAdsManagerListener);
            Method setListenerMethod = adsManager.getClass().getMethod("setListener", new Class[]{listenerClass});
            setListenerMethod.invoke(adsManager, listenerProxy);
            //リクエスト
            Method loadAdsMethod = adsManager.getClass().getMethod("loadAds", new Class[]{EnumSet.class});
            // ClassUtils.getEnumSet builds an EnumSet over the cache flag enum named here, and
            // loadAds takes it as its only argument.
            loadAdsMethod.invoke(adsManager, ClassUtils.getEnumSet("com.facebook.ads.NativeAd$MediaCacheFlag"));
            return true;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException | NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Listener for the manager path. It has three outcomes: with usePartsResponse set, the raw ads are handed
     * over; with attributes present, each ad is rendered through NativeAdViewProvider; otherwise a
     * stock template sized from height is used.
     */
    private class NativeAdsManagerListener implements InvocationHandler {
        private AudienceNetworkNativeMediation mediation = AudienceNetworkNativeMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            //既にmediationが終了していたら何もしない
            if (mediation.adsManager == null) return null;
            String methodName = method.getName();
            if (methodName.equals("onAdsLoaded")) {
                try {
                    Class<?> nativeAdScrollViewClass = Class.forName("com.facebook.ads.NativeAdScrollView");
                    JSONObject attributes = JsonUtils.fromJson(mediation.param).optJSONObject("ext").optJSONObject("attributes");
                    // usePartsResponse takes priority over attributes. The template branch runs
                    // only when usePartsResponse is false and attributes is null.
                    if (attributes != null || mediation.usePartsResponse) {
                        if (mediation.usePartsResponse) {
                            // The raw ad objects from getNativeAds go to the listener, and nothing
                            // is added to layout.
                            mediation.listener.onReceiveAd(getNativeAds());
                        } else {
                            Class<?> adViewProvider = Class.forName("com.facebook.ads.NativeAdScrollView$AdViewProvider");
                            InvocationHandler adViewHandler = new NativeAdViewProvider();
                            Object adViewProviderProxy = Proxy.newProxyInstance(adViewProvider.getClassLoader(), new Class[]{adViewProvider}, adViewHandler);
                            Constructor<?> constructor = nativeAdScrollViewClass.getConstructor(new Class[]{Context.class, Class.forName("com.facebook.ads.NativeAdsManager"), adViewProvider});
                            // This branch does not call onReceiveAd here; NativeAdViewProvider
                            // calls it each time the scroll view asks it to create a view.
                            adView = constructor.newInstance(context, adsManager, adViewProviderProxy);
                            layout.addView((View) adView);
                        }
                    } else {
                        Constructor<?> constructor = nativeAdScrollViewClass.getConstructor(new Class[]{Context.class, Class.forName("com.facebook.ads.NativeAdsManager"), Class.forName("com.facebook.ads.NativeAdView$Type")});
                        // getAdViewType also resizes layout, and the listener hears of success
                        // before the view is attached.
                        adView = constructor.newInstance(context, adsManager, getAdViewType(height));
                        mediation.listener.onReceiveAd();
                        mediation.layout.addView((View) adView);
                    }
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
                    e.printStackTrace();
                    mediation.listener.onFailedToReceiveAd();
                }
            } else if (methodName.equals("onAdError")) {
                // Code and message are logged only when the first argument's runtime class is
                // exactly the SDK error class; the failure is reported either way.
                if (0 < args.length && args[0].getClass().getName().equals("com.facebook.ads.AdError")) {
                    try {
                        Class<?> adErrorClass = args[0].getClass();
                        Method getCode = adErrorClass.getMethod("getErrorCode");
                        Method getErrorMessage = adErrorClass.getMethod("getErrorMessage");
                        int errorCode = (Integer) getCode.invoke(args[0]);
                        String errorMessage = (String) getErrorMessage.invoke(args[0]);
                        LogUtils.d(String.format("Code:%s, Message:%s", errorCode, errorMessage));
                    } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Starts the 15 second cooldown that loadProcess checks.
                lastErrorTime = System.currentTimeMillis() / 1000;
                mediation.listener.onFailedToReceiveAd();
            }
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class NativeAdViewProvider implements InvocationHandler {
        private AudienceNetworkNativeMediation mediation = AudienceNetworkNativeMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Both handled calls need the ad as their first argument; a call without arguments, or
            // with any other name, yields null.
            if (args == null || args.length <= 0) {
                LogUtils.w("not enough arguments.");
                return null;
            }
            Object view;
            try {
                Object nativeAd = args[0];
                switch (method.getName()) {
                    case "createView":
                        //スクロールの中nativeAdをレンダリング
                        Class<?> nativeAdViewClass = Class.forName("com.facebook.ads.NativeAdView");
                        Constructor<?> constructor = nativeAdViewClass.getConstructor();
                        Object nativeAdView = constructor.newInstance();
                        Method renderAdViewMethod = nativeAdView.getClass().getMethod("render", new Class[]{Context.class, Class.forName("com.facebook.ads.NativeAd"), Class.forName("com.facebook.ads.NativeAdView$Type"), Class.forName("com.facebook.ads.NativeAdViewAttributes")});
                        // The same height-based type as the template branch, and the call
                        // re-applies layout params for every created view.
                        Enum type = mediation.getAdViewType(height);
                        // createViewAttributes can return null, and that null is then passed to
                        // render as the attributes.
                        Object viewAttribute = createViewAttributes();
                        view = renderAdViewMethod.invoke(nativeAdView, context, nativeAd, type, viewAttribute);
                        // One onReceiveAd per rendered view, so a scroll view of several ads
                        // reports success several times.
                        mediation.listener.onReceiveAd();
                        return view;
                    case "destroyView":
                        Method unregisterViewMethod = nativeAd.getClass().getMethod("unregisterView");
                        unregisterViewMethod.invoke(nativeAd);
                        return null;
                }
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
                // A reflection failure yields no view instead of propagating out of the proxy; a
                // view that could not be rendered is reported as a failure.
                if ("createView".equals(method.getName())) {
                    mediation.listener.onFailedToReceiveAd();
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Picks the template height from the dip value that DisplayUtils.getDip gives for height. For
     * example, 250 becomes HEIGHT_300 and 110 becomes HEIGHT_120, while 80 and 500 both fall to
     * HEIGHT_100.
     */
    private Enum getAdViewType(int height) {
        String adViewType;
        int dip = DisplayUtils.getDip(context.getResources(), height);
        if (dip > 100) {
            if (dip <= 120) {
                adViewType = "HEIGHT_120";
            } else if (dip <= 300) {
                adViewType = "HEIGHT_300";
            } else if (dip <= 400) {
                adViewType = "HEIGHT_400";
            } else {
                adViewType = "HEIGHT_100";
            }
        } else {
            adViewType = "HEIGHT_100";
        }
        // Side effect on every call: layout gets new layout params, with width capped at width and height
        // set to the raw height, not the dip value.
        int adViewWidth = layout.getWidth();
        // With layout 720 wide and width 320, the params get width 320; if layout is narrower than
        // width, layout's own width is kept.
        if (width < adViewWidth) adViewWidth = width;
        layout.setLayoutParams(new LinearLayout.LayoutParams(adViewWidth, height));
        // ClassUtils.getEnum resolves the chosen name on the SDK's view type enum.
        return ClassUtils.getEnum("com.facebook.ads.NativeAdView$Type", adViewType);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Object[] getNativeAds() {
        try {
            Method getUniqueNativeAdCount = adsManager.getClass().getMethod("getUniqueNativeAdCount");
            Method nextNativeAd = adsManager.getClass().getMethod("nextNativeAd");
            int nativeAdCount = (int) getUniqueNativeAdCount.invoke(adsManager);
            Object[] result = new Object[nativeAdCount];
            for (int i = 0; i < nativeAdCount; i++) {
                result[i] = nextNativeAd.invoke(adsManager);
            }
            return result;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
            return new Object[]{};
        }
    }

    /**
     * NativeAdViewAttributesを生成
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Object createViewAttributes() throws NoSuchMethodException, InvocationTargetException {
        // The ext.attributes JSON from param goes to the attributes class's JSON constructor.
        // Construction errors yield null, while NoSuchMethodException and
        // InvocationTargetException go to NativeAdViewProvider, which reports a failed view.
        try {
            JSONObject attributes = JsonUtils.fromJson(param).optJSONObject("ext").optJSONObject("attributes");
            Class<?> nativeAdViewAttributesClass = Class.forName("com.facebook.ads.NativeAdViewAttributes");
            Constructor<?> constructor = nativeAdViewAttributesClass.getConstructor(JSONObject.class);
            return constructor.newInstance(attributes);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Listener for the single-ad path. Every callback is logged, and all of them are ignored once
     * nativeAd is null.
     */
    private class AdListenerHandler implements InvocationHandler {
        private AudienceNetworkNativeMediation mediation = AudienceNetworkNativeMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));
            if (mediation.nativeAd != null) {
                if (methodName.equals("onAdLoaded")) {
                    Object ad = args.length > 0 ? args[0] : null;
                    // Only the ad this instance created is forwarded; it is compared with nativeAd
                    // using equals.
                    if (ad != null && ad.equals(mediation.nativeAd)) {
                        mediation.listener.onReceiveAd(ad);
                    }
                } else if (methodName.equals("onError")) {
                    // In this callback the error is the second argument, and it is logged only if
                    // its class matches exactly.
                    if (1 < args.length && args[1].getClass().getName().equals("com.facebook.ads.AdError")) {
                        try {
                            Class<?> adErrorClass = args[1].getClass();
                            Method getCode = adErrorClass.getMethod("getErrorCode");
                            Method getErrorMessage = adErrorClass.getMethod("getErrorMessage");
                            int errorCode = (Integer) getCode.invoke(args[1]);
                            String errorMessage = (String) getErrorMessage.invoke(args[1]);
                            LogUtils.d(String.format("Code:%s, Message:%s", errorCode, errorMessage));
                        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    // Any onError starts the shared cooldown, even when the error object could not
                    // be read.
                    lastErrorTime = System.currentTimeMillis() / 1000;
                    mediation.listener.onFailedToReceiveAd();
                }
            }
            return null;
        }
    }
}
