/*
 * Shows full-screen interstitial ads from an SDK that is reached only through reflection.
 * loadProcess holds off for 15 seconds after the last error, replaces any previous ad object,
 * attaches a dynamic-proxy listener and starts the request. The proxy's onAdLoaded callback then
 * marks the ad as ready. startProcess shows the ad if it is ready, and otherwise sets pendingShow
 * so that onAdLoaded shows it when it arrives. lastErrorTime is static, so an error in one
 * instance blocks loads in every instance of this class for the same window.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.os.Build;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AudienceNetworkInterstitialMediation extends ADGNativeInterfaceChild {
    private Object interstitialAd; 
    private boolean adLoaded = false;
    private boolean pendingShow = false;
    /**
     * Holds the time of the last onError callback in seconds since the epoch. It is shared by all
     * instances and stays 0 until the first error.
     */
    private static long lastErrorTime = 0;
    
    
    @Override
    public boolean checkOSVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
    
    public AudienceNetworkInterstitialMediation() {
        // Marks this child as an interstitial for the inherited isInterstitial field.
        isInterstitial = true;
    }
    
    @Override
    public boolean loadProcess() {
        try {
            // Both sides are in seconds. An error at t = 1000 blocks loads until t reaches 1015,
            // and until then the method returns false without touching the SDK.
            if (System.currentTimeMillis() / 1000 < lastErrorTime + 15)
                return false;

            if (interstitialAd != null) {
                // Any previous ad object is destroyed, and both flags are reset, before a new
                // object is built.
                finishProcess();
            }

            final Class<?> interstitialAdClass = Class.forName("com.facebook.ads.InterstitialAd");
            final Constructor<?> constructor = interstitialAdClass.getConstructor(Context.class, String.class);
            this.interstitialAd = constructor.newInstance(context, this.adUnitId);
             
            final Class<?> adListenerClass = Class.forName("com.facebook.ads.InterstitialAdListener");
            final InvocationHandler handler = new AudienceNetworkHandler();
            final Object listenerProxy = Proxy.newProxyInstance(adListenerClass.getClassLoader(), new Class[] { adListenerClass }, handler);
            
            final Method setAdListener = this.interstitialAd.getClass().getMethod("setAdListener", adListenerClass);
            setAdListener.invoke(this.interstitialAd, listenerProxy);
         
            final Method loadAd = this.interstitialAd.getClass().getMethod("loadAd");
            // The result comes back through the proxy as onAdLoaded or onError.
            loadAd.invoke(this.interstitialAd);

            return true;
        }
        catch (ClassNotFoundException e) {
            this.errorProcess(e);
        }
        catch (ClassCastException e) {
            this.errorProcess(e);
        }
        catch (java.lang.InstantiationException e) {
            this.errorProcess(e);
        }
        catch (IllegalAccessException e) {
            this.errorProcess(e);
        }
        catch (IllegalArgumentException e) {
            this.errorProcess(e);
        }
        catch (InvocationTargetException e) {
            this.errorProcess(e);
        }
        catch (NoSuchMethodException e) {
            this.errorProcess(e);
        }
        
         
        LogUtils.w("not found AudienceNetwork classes.");
        return false;
    }
    
    @Override
    public void startProcess() {
        // If the ad is not ready, the show is deferred, and onAdLoaded calls back into this
        // method.
        if (interstitialAd == null || !adLoaded) {
            pendingShow = true;
        }
        else {
            try {
                // isAdLoaded is only looked up, not invoked. If the method is absent,
                // NoSuchMethodException is thrown before show runs.
                interstitialAd.getClass().getMethod("isAdLoaded");
                final Method show = interstitialAd.getClass().getMethod("show");
                show.invoke(interstitialAd);
                // onShowInterstitial is reported as soon as show returns. The SDK's
                // onInterstitialDisplayed callback is not used for this.
                listener.onShowInterstitial();
                pendingShow = false;
            }
            catch (IllegalAccessException e) {
                this.errorProcess(e);
            }
            catch (IllegalArgumentException e) {
                this.errorProcess(e);
            }
            catch (InvocationTargetException e) {
                this.errorProcess(e);
            }
            catch (NoSuchMethodException e) {
                this.errorProcess(e);
            }
        }
    }
 
    @Override
    public void stopProcess() {
 
    }
 
    @Override
    public void finishProcess() {
        try {
            pendingShow = false;
            adLoaded = false;
 
            // A null interstitialAd throws NullPointerException here. That goes to errorProcess,
            // whose own destroy attempt ignores the null.
            final Method destroy = interstitialAd.getClass().getMethod("destroy");
            destroy.invoke(interstitialAd);
            interstitialAd = null;
        }
        catch (NoSuchMethodException e) {
            this.errorProcess(e);
        }
        catch (IllegalAccessException  e) {
            this.errorProcess(e);
        }
        catch (InvocationTargetException  e) {
            this.errorProcess(e);
        }
        catch (NullPointerException  e) {
            this.errorProcess(e);
        }   
         
        // The reference is cleared even when destroy failed.
        interstitialAd = null;
    }
 
    @Override
    public void errorProcess(Exception e) {
        super.errorProcess(e);
        // Best-effort destroy of the SDK object; every failure, including a null one, is ignored.
        try {
            interstitialAd.getClass().getMethod("destroy").invoke(interstitialAd);
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException ignored) {
        }
        interstitialAd = null;
    }
 
    private class AudienceNetworkHandler implements InvocationHandler {
        private AudienceNetworkInterstitialMediation mediation;
         
        private AudienceNetworkHandler() {
            this.mediation = AudienceNetworkInterstitialMediation.this;
        }
 
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            
            // Callbacks that arrive after the ad object was dropped are ignored entirely and are
            // not even logged.
            if (mediation.interstitialAd != null) {
                LogUtils.d(String.format("%s called.", methodName));
            
            	if (methodName.equals("onAdLoaded")) {
                    mediation.listener.onReceiveAd();
                    mediation.adLoaded = true;

                    if (mediation.pendingShow) {
                        mediation.startProcess();
                    }
                }
                else if (methodName.equals("onError")) {
                    // The AdError is the second callback argument. Its code and message are logged
                    // only when the argument has that exact class name, and reflection failures
                    // here only print a stack trace.
                    if (1 < args.length && args[1].getClass().getName().equals("com.facebook.ads.AdError")) {
                        final Class<?> adErrorClass = args[1].getClass();
						try {
							Method getErrorCode = adErrorClass.getMethod("getErrorCode");
							final int errorCode = (Integer) getErrorCode.invoke(args[1]);
	                        final Method getErrorMessage = adErrorClass.getMethod("getErrorMessage");
	                        final String message = (String) getErrorMessage.invoke(args[1]);
							LogUtils.d(String.format("Code:%s, Message:%s", errorCode, message));
						} catch (InvocationTargetException | NoSuchMethodException
								| IllegalAccessException e) {
							e.printStackTrace();
						}
                    }
                	
                	// This is recorded before the listener is notified. So if onFailedToReceiveAd
                	// starts a reload within the next 15 seconds, loadProcess returns false.
                	lastErrorTime = System.currentTimeMillis() / 1000;
                    mediation.listener.onFailedToReceiveAd();
                }
                else if (methodName.equals("onAdClicked")) {
                    mediation.listener.onOpenUrl();
                }
                else if (methodName.equals("onInterstitialDisplayed")) {
                    
                }
                else if (methodName.equals("onInterstitialDismissed")) {
                    // Closing is reported, but the ad object is kept until finishProcess or the
                    // next loadProcess.
                    mediation.listener.onCloseInterstitial();
                }
            }
 
            return null;
        }
         
    }
}
