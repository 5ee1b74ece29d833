/*
 * Loads and shows a Vpon interstitial without a compile-time dependency on the Vpon SDK: every SDK
 * class and method is looked up by name and called through reflection. loadProcess builds the ad
 * and its request, starts the load and attaches a dynamic proxy as the SDK listener. The proxy's
 * handler forwards SDK callbacks to the shared listener and sets adReceived. startProcess and the
 * receive callback coordinate through showPending, and finishProcess destroys the ad and cancels
 * any pending show.
 */
package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.os.Build;

import com.socdm.d.adgeneration.utils.AdIDUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Drives the Vpon interstitial through reflection. If startProcess is called before the ad has
 * been received, the show is deferred until onVpadnReceiveAd arrives.
 */
public class VponInterstitialMediation extends ADGNativeInterfaceChild {
   /**
    * Reflected VpadnInterstitialAd instance; null before loadProcess succeeds and after
    * finishProcess.
    */
   private Object interstitialAd;
   /**
    * Set when startProcess runs before the ad is ready; the receive callback reads it, and a
    * successful show or finishProcess clears it.
    */
   private boolean showPending = false;
   /**
    * Only the onVpadnReceiveAd callback sets this, and startProcess shows nothing until it is
    * true.
    */
   private boolean adReceived = false;

   public VponInterstitialMediation() {
      this.isInterstitial = true;
   }

   @Override
   public boolean loadProcess() {
      String adId = null;
      // A test device id is attached only when test mode is on and getAdOptOut is false; otherwise
      // adId stays null and the request goes out without one.
      if(!AdIDUtils.getAdOptOut() && this.enableTestMode) {
         adId = AdIDUtils.getAdID();
      }

      // The Vpon SDK is accessed via reflection so it stays an optional dependency
      try {
         Class interstitialClass = Class.forName("com.vpadn.ads.VpadnInterstitialAd");
         // The constructor is found by its exact parameter types (Activity, String, String) and
         // receives the context, the ad unit id and the fixed string "TW".
         this.interstitialAd = interstitialClass.getConstructor(new Class[]{Activity.class, String.class, String.class}).newInstance(new Object[]{this.context, this.adUnitId, "TW"});
         Object adRequest = Class.forName("com.vpadn.ads.VpadnAdRequest").getConstructor(new Class[0]).newInstance(new Object[0]);
         if(adId != null) {
            Method addTestDevice = adRequest.getClass().getMethod("addTestDevice", new Class[]{String.class});
            addTestDevice.invoke(adRequest, new Object[]{adId});
         }

         // loadAd is looked up by the request's runtime class, so that class must match the
         // declared parameter type exactly.
         Method loadAd = this.interstitialAd.getClass().getMethod("loadAd", new Class[]{adRequest.getClass()});
         loadAd.invoke(this.interstitialAd, new Object[]{adRequest});
         Class listenerClass = Class.forName("com.vpadn.ads.VpadnAdListener");
         Method setAdListener = this.interstitialAd.getClass().getMethod("setAdListener", new Class[]{listenerClass});
         VponAdListenerHandler handler = new VponAdListenerHandler();
         // The SDK listener is an interface, so a java.lang.reflect.Proxy implements it at run
         // time and routes every callback to VponAdListenerHandler.invoke.
         Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, handler);
         setAdListener.invoke(this.interstitialAd, new Object[]{proxy});
         return true;
      } catch (NoSuchMethodException noSuchMethod) {
         noSuchMethod.printStackTrace();
      } catch (ClassNotFoundException classNotFound) {
         classNotFound.printStackTrace();
      } catch (InstantiationException instantiation) {
         instantiation.printStackTrace();
      } catch (IllegalAccessException illegalAccess) {
         illegalAccess.printStackTrace();
      } catch (InvocationTargetException invocationTarget) {
         invocationTarget.printStackTrace();
      }

      return false;
   }

   @Override
   public void startProcess() {
      if(this.interstitialAd != null && this.adReceived) {
         try {
            // Reflection errors here go through errorProcess and are reported as a failed receive
            // rather than thrown.
            Method show = this.interstitialAd.getClass().getMethod("show", new Class[0]);
            show.invoke(this.interstitialAd, new Object[0]);
            this.listener.onShowInterstitial();
            this.showPending = false;
         } catch (NoSuchMethodException noSuchMethod) {
            this.errorProcess(noSuchMethod);
            this.listener.onFailedToReceiveAd();
         } catch (IllegalAccessException illegalAccess) {
            this.errorProcess(illegalAccess);
            this.listener.onFailedToReceiveAd();
         } catch (InvocationTargetException invocationTarget) {
            this.errorProcess(invocationTarget);
            this.listener.onFailedToReceiveAd();
         }
      } else {
         // Show as soon as the ad has been received
         this.showPending = true;
      }

   }

   @Override
   public void stopProcess() {
   }

   @Override
   public void finishProcess() {
      // Cleared first so that a receive callback arriving after this call notifies the listener
      // but no longer triggers a show.
      this.showPending = false;
      if(this.interstitialAd != null) {
         try {
            Method destroy = this.interstitialAd.getClass().getMethod("destroy", new Class[0]);
            destroy.invoke(this.interstitialAd, new Object[0]);
         } catch (IllegalAccessException illegalAccess) {
            illegalAccess.printStackTrace();
         } catch (InvocationTargetException invocationTarget) {
            invocationTarget.printStackTrace();
         } catch (NoSuchMethodException noSuchMethod) {
            noSuchMethod.printStackTrace();
         }

         // Nulled even if destroy failed, so any later startProcess only sets showPending.
         this.interstitialAd = null;
      }

   }

   @Override
   public boolean checkOSVersion() {
      // Requires API level 9 (Gingerbread) or newer.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
   }

   private class VponAdListenerHandler implements InvocationHandler {
      private VponInterstitialMediation mediation;

      private VponAdListenerHandler() {
         // Holds the enclosing mediation, whose listener and flags the callbacks update.
         this.mediation = VponInterstitialMediation.this;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
         // Callbacks are matched by method name only. Any other listener method falls to default
         // and is ignored, and every call returns null.
         String methodName = method.getName();
         switch(methodName) {
         case "onVpadnDismissScreen":
            this.mediation.listener.onCloseInterstitial();
            break;
         case "onVpadnFailedToReceiveAd":
            this.mediation.listener.onFailedToReceiveAd();
            break;
         case "onVpadnLeaveApplication":
            this.mediation.listener.onOpenUrl();
            break;
         case "onVpadnReceiveAd":
            // adReceived is set before the listener is notified, so a startProcess call made from
            // inside onReceiveAd can already show.
            this.mediation.adReceived = true;
            this.mediation.listener.onReceiveAd();
            // A show requested before receipt is replayed here.
            if(this.mediation.showPending) {
               this.mediation.startProcess();
            }
            break;
         default:
            break;
         }

         return null;
      }
   }
}
