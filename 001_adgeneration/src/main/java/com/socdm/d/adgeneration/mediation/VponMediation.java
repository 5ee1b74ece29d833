/*
 * Loads a Vpon banner into the layout through reflection, so the Vpon SDK is needed only at run
 * time. loadProcess clears earlier banners and maps the requested width and height to one of three
 * Vpon sizes. It then builds and loads the banner, adds it to the layout and wires a proxy
 * listener that forwards callbacks to the shared listener. The banner appears once it is added, so
 * startProcess and stopProcess do nothing, and finishProcess destroys it.
 */
package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.ClassUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class VponMediation extends ADGNativeInterfaceChild {
   /**
    * Reflected VpadnBanner, which is also the View added to the layout; null before a successful
    * load and after finishProcess.
    */
   private Object bannerAd;

   @Override
   public boolean loadProcess() {
      String adId = null;
      // As in the interstitial, a test device id is used only in test mode when getAdOptOut is
      // false.
      if(!AdIDUtils.getAdOptOut() && this.enableTestMode) {
         adId = AdIDUtils.getAdID();
      }

      try {
         // Remove banners left over from a previous load
         int childCount = this.layout.getChildCount();
         // Walking from the last child down keeps the indices of unvisited children stable as
         // views are removed. Class.forName runs inside the loop, so if the layout has any child
         // and the SDK is absent, the load fails here with ClassNotFoundException.
         for(int index = childCount - 1; index >= 0; --index) {
            View child = this.layout.getChildAt(index);
            if(child.getClass().equals(Class.forName("com.vpadn.ads.VpadnBanner"))) {
               this.layout.removeView(child);
            }
         }

         Class sizeClass = Class.forName("com.vpadn.ads.VpadnAdSize");
         // A throwaway VpadnAdSize(0, 0) is built only to read the named size constants through
         // ClassUtils.getPrivateField.
         Object sizeTemplate = sizeClass.getConstructor(new Class[]{Integer.TYPE, Integer.TYPE}).newInstance(new Object[]{0, 0});
         // Pick the Vpon size whose aspect ratio matches the requested width and height
         Object adSize = null;
         // Ratios are compared by cross-multiplying, so no integer division is needed and scaled
         // sizes also match. For example, 320x50 gives 16000 == 16000 and 640x100 gives 32000 ==
         // 32000, so both pick BANNER. With no match, such as 300x250, adSize stays null and null
         // is passed to the banner constructor.
         if(this.width * 50 == this.height * 320) {
            adSize = ClassUtils.getPrivateField(sizeTemplate, "BANNER");
         } else if(this.width * 60 == this.height * 468) {
            adSize = ClassUtils.getPrivateField(sizeTemplate, "IAB_BANNER");
         } else if(this.width * 90 == this.height * 728) {
            adSize = ClassUtils.getPrivateField(sizeTemplate, "IAB_LEADERBOARD");
         }

         Class bannerClass = Class.forName("com.vpadn.ads.VpadnBanner");
         // The constructor is looked up by its exact parameter types, with the size class resolved
         // again by name.
         Constructor constructor = bannerClass.getConstructor(new Class[]{Activity.class, String.class, Class.forName("com.vpadn.ads.VpadnAdSize"), String.class});
         this.bannerAd = constructor.newInstance(new Object[]{this.context, this.adUnitId, adSize, "TW"});
         Class adRequestClass = Class.forName("com.vpadn.ads.VpadnAdRequest");
         Object adRequest = adRequestClass.getConstructor(new Class[0]).newInstance(new Object[0]);
         if(adId != null) {
            Method addTestDevice = adRequest.getClass().getMethod("addTestDevice", new Class[]{String.class});
            addTestDevice.invoke(adRequest, new Object[]{adId});
         }

         Method loadAd = this.bannerAd.getClass().getMethod("loadAd", new Class[]{adRequest.getClass()});
         loadAd.invoke(this.bannerAd, new Object[]{adRequest});
         // The banner is added to the layout right after loading starts; the cast requires
         // VpadnBanner to be a View.
         this.layout.addView((View)this.bannerAd);
         Class listenerClass = Class.forName("com.vpadn.ads.VpadnAdListener");
         Method setAdListener = this.bannerAd.getClass().getMethod("setAdListener", new Class[]{listenerClass});
         VponAdListenerHandler handler = new VponAdListenerHandler();
         // A runtime proxy implements the SDK listener interface and sends every callback to
         // VponAdListenerHandler.invoke.
         Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, handler);
         setAdListener.invoke(this.bannerAd, new Object[]{proxy});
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
      } catch (NoSuchFieldException noSuchField) {
         noSuchField.printStackTrace();
      }

      return false;
   }

   /**
    * Nothing to start, because the banner is already in the layout after loadProcess.
    */
   @Override
   public void startProcess() {
   }

   @Override
   public void stopProcess() {
   }

   @Override
   public void finishProcess() {
      if(this.bannerAd != null) {
         try {
            Method destroy = this.bannerAd.getClass().getMethod("destroy", new Class[0]);
            destroy.invoke(this.bannerAd, new Object[0]);
         } catch (NoSuchMethodException noSuchMethod) {
            noSuchMethod.printStackTrace();
         } catch (InvocationTargetException invocationTarget) {
            invocationTarget.printStackTrace();
         } catch (IllegalAccessException illegalAccess) {
            illegalAccess.printStackTrace();
         }

         // The destroyed banner is not removed from the layout here; the next loadProcess removes
         // any leftover VpadnBanner children.
         this.bannerAd = null;
      }

   }

   @Override
   public boolean checkOSVersion() {
      // Requires API level 9 (Gingerbread) or newer.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
   }

   private class VponAdListenerHandler implements InvocationHandler {
      private VponMediation mediation;

      private VponAdListenerHandler() {
         this.mediation = VponMediation.this;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
         String methodName = method.getName();
         // Only the failure, leave-application and receive callbacks are forwarded. Unlike the
         // interstitial handler there is no dismiss case, and every call returns null.
         switch(methodName) {
         case "onVpadnFailedToReceiveAd":
            this.mediation.listener.onFailedToReceiveAd();
            break;
         case "onVpadnLeaveApplication":
            this.mediation.listener.onOpenUrl();
            break;
         case "onVpadnReceiveAd":
            this.mediation.listener.onReceiveAd();
            break;
         default:
            break;
         }

         return null;
      }
   }
}
