/*
 * Loads an AdMob banner without a compile-time dependency on the Google Mobile Ads SDK: every SDK
 * and helper class is looked up by name, and its constructors and methods are called through
 * reflection. loadProcess initializes the SDK once per process, builds an AdView, attaches a
 * dynamic-proxy listener, sizes it with getAdSize, adds it to the layout and requests an ad. Load
 * results reach the mediation listener through AdMobListenerHandler. finishProcess detaches and
 * destroys the view.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.view.View;

import com.socdm.d.adgeneration.utils.DisplayUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GADAdMobMediation extends ADGNativeInterfaceChild {
  private Object adView = null;
  private Object adSize = null;
  /**
   * Static, so initialize runs at most once for all instances in the process. It is set only after
   * initialize returns without throwing, so a failed call is retried on the next load.
   */
  private static boolean adMobInitialized = false;

  @Override
  public boolean loadProcess() {
    // Google Mobile Ads classes are resolved at runtime through reflection
    Class<?> adViewClass, adListenerClass, adSizeClass, adRequestBuilderClass, adRequestClass, mobileAdsClass;
    // If the SDK is missing from the classpath, loading returns false here without calling
    // errorProcess.
    try {
      adViewClass = Class.forName("com.google.android.gms.ads.AdView");
      adListenerClass = Class.forName("com.google.android.gms.ads.AdListener");
      adSizeClass = Class.forName("com.google.android.gms.ads.AdSize");
      adRequestBuilderClass = Class.forName("com.google.android.gms.ads.AdRequest$Builder");
      adRequestClass = Class.forName("com.google.android.gms.ads.AdRequest");
      mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      LogUtils.w("not found google mobile ads classes.");
      return false;
    }
    Class<?> extraAdClass, extraAdListenerClass;
    try {
      extraAdClass = Class.forName("com.socdm.d.adgeneration.extra.gad.Ad");
      extraAdListenerClass = Class.forName("com.socdm.d.adgeneration.extra.gad.AdListener");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      LogUtils.w("not found adg admob extra classes.");
      return false;
    }
    // Test mode replaces the configured unit id, and initialize below also receives that
    // replacement id.
    if (enableTestMode) {
      adUnitId = "ca-app-pub-3940256099942544/6300978111";
    }
    try {
      if (!adMobInitialized) {
        Method initialize = mobileAdsClass.getMethod("initialize", Context.class, String.class);
        initialize.invoke(null, context, adUnitId);
      }
      adMobInitialized = true;
      // The proxy implements the extra AdListener interface, so every call on it goes to
      // AdMobListenerHandler. createAdListener turns the proxy into the object that setAdListener
      // accepts.
      InvocationHandler adListenerHandler = new AdMobListenerHandler();
      Object adListener = Proxy.newProxyInstance(extraAdListenerClass.getClassLoader(),
                                                 new Class<?>[]{extraAdListenerClass},
                                                 adListenerHandler);
      Method createAdListener = extraAdClass.getMethod("createAdListener", extraAdListenerClass);
      Method setAdListener = adViewClass.getMethod("setAdListener", adListenerClass);
      adView = adViewClass.getConstructor(Context.class).newInstance(context);
      setAdListener.invoke(adView, createAdListener.invoke(null, adListener));
      adViewClass.getMethod("setAdUnitId", String.class).invoke(adView, adUnitId);
      Method setAdSize = adViewClass.getMethod("setAdSize", adSizeClass);
      adSize = adSizeClass.getConstructor(int.class, int.class).newInstance(getAdSize().width, getAdSize().height);
      setAdSize.invoke(adView, adSize);
      // The view is attached before the request is built, so a failure after this point leaves it
      // in the layout until finishProcess removes it.
      layout.addView((View) adView);
      Object builder = adRequestBuilderClass.newInstance();
      Object request = builder.getClass().getMethod("build").invoke(builder);
      Method loadAd = adView.getClass().getMethod("loadAd", adRequestClass);
      loadAd.invoke(adView, request);
      return true;
    } catch (InstantiationException e) {
      this.errorProcess(e);
      return false;
    } catch (IllegalAccessException e) {
      this.errorProcess(e);
      return false;
    } catch (ClassCastException e) {
      this.errorProcess(e);
      return false;
    } catch (NoSuchMethodException e) {
      this.errorProcess(e);
      return false;
    } catch (InvocationTargetException e) {
      this.errorProcess(e);
      return false;
    } catch (IllegalArgumentException e) {
      this.errorProcess(e);
      return false;
    } catch (Exception e) {
      this.errorProcess(e);
      return false;
    }
  }

  @Override
  public void startProcess() {
  }

  @Override
  public void stopProcess() {
  }

  @Override
  public void finishProcess() {
    // If no view was ever created, adView is null and the resulting NullPointerException is only
    // logged. adView is cleared in either case.
    try {
      layout.removeView((View) adView);
      adView.getClass().getMethod("destroy").invoke(adView);
    } catch (NoSuchMethodException e) {
      LogUtils.w(e.getMessage());
    } catch (IllegalAccessException e) {
      LogUtils.w(e.getMessage());
    } catch (InvocationTargetException e) {
      LogUtils.w(e.getMessage());
    } catch (NullPointerException e) {
      LogUtils.w(e.getMessage());
    }
    adView = null;
  }

  private enum AdMobAdSizes {
    SMART_BANNER(-1, -2),
    BANNER(320, 50),
    LARGE_BANNER(320, 100),
    IAB_MRECT(300, 250),
    IAB_BANNER(468, 60),
    IAB_LEADERBOARD(728, 90);

    private int width;
    private int height;

    AdMobAdSizes(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Converts the frame size with DisplayUtils.getDip, then returns the first size that fits. Each
   * threshold is one below the nominal size. For example, 728x90 gives IAB_LEADERBOARD. 320x250
   * fails both wider checks and gives IAB_MRECT, because the rectangle is tested before
   * LARGE_BANNER. 320x100 gives LARGE_BANNER. Anything smaller, even below 320x50, falls back to
   * BANNER.
   */
  private AdMobAdSizes getAdSize() {
    int currentDisplayWidth = DisplayUtils.getDip(context.getResources(), width);
    int currentDisplayHeight = DisplayUtils.getDip(context.getResources(), height);
    if (expandFrame) {
      return AdMobAdSizes.SMART_BANNER;
    } else if (currentDisplayWidth >= 727 && currentDisplayHeight >= 89) {
      return AdMobAdSizes.IAB_LEADERBOARD;
    } else if (currentDisplayWidth >= 467 && currentDisplayHeight >= 59) {
      return AdMobAdSizes.IAB_BANNER;
    } else if (currentDisplayWidth >= 299 && currentDisplayHeight >= 249) {
      return AdMobAdSizes.IAB_MRECT;
    } else if (currentDisplayWidth >= 319 && currentDisplayHeight >= 99) {
      return AdMobAdSizes.LARGE_BANNER;
    } else {
      return AdMobAdSizes.BANNER;
    }
  }

  /**
   * Dispatches by method name only and returns null for every call. onAdOpened, onAdClosed and
   * unknown names are only logged.
   */
  private class AdMobListenerHandler implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      final String methodName = method.getName();
      LogUtils.d(String.format("%s called.", methodName));
      switch (methodName) {
        case "onAdLoaded":
          listener.onReceiveAd();
          break;
        case "onAdFailedToLoad":
          // When two arguments arrive, the second is logged and must be a String for the cast to
          // succeed.
          if (args != null && args.length == 2) {
            LogUtils.d((String) args[1]);
          }
          listener.onFailedToReceiveAd();
          break;
        case "onAdOpened":
          break;
        case "onAdLeftApplication":
          listener.onOpenUrl();
          break;
        case "onAdClosed":
          break;
      }
      return null;
    }
  }
}
