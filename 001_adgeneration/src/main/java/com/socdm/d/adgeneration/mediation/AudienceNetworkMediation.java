/*
 * Places a banner-style ad view from an SDK that is reached only through reflection. loadProcess
 * turns the container height into dp and picks one of three SDK sizes from it. It then builds the
 * SDK view with that size, attaches a dynamic-proxy listener and adds the view to layout.
 * startProcess then asks that view to load an ad. An onError callback stores the time in the
 * static lastErrorTime, and loadProcess in every instance refuses to run for 15 seconds after
 * that. finishProcess and errorProcess both remove and destroy the view and drop the reference.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AudienceNetworkMediation extends ADGNativeInterfaceChild {
    /**
     * The SDK view, typed as View so that it can be added to layout. It is null before loadProcess
     * and after finishProcess.
     */
    private View adView;
    private static long lastErrorTime = 0;
    
    @Override
    public boolean checkOSVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
    
    @Override
    public boolean loadProcess() {
        try {
            // The times are in seconds and shared across instances. An error at t = 500 makes
            // every load return false until t reaches 515.
            if (System.currentTimeMillis() / 1000 < lastErrorTime + 15)
                return false;

            Object adSize = null;
            
            // height is divided by display density. For example, height = 300 at density 2.0 gives 150,
            // which selects BANNER_HEIGHT_90.
            float displayDensity = context.getResources().getDisplayMetrics().density;
            float viewHeightDp = height / displayDensity;
            
            // The local AdSize mirror is walked in declaration order, and the first constant whose
            // name and height band match wins. Below 89 dp gives BANNER_HEIGHT_50, from 89 up to
            // 249 gives BANNER_HEIGHT_90, and 249 or more gives RECTANGLE_HEIGHT_250.
            for (AdSize size : AdSize.values()) {
                if (viewHeightDp < 89 && size.toString().equals("BANNER_HEIGHT_50") || 
                    viewHeightDp < 249 && size.toString().equals("BANNER_HEIGHT_90") || 
                    viewHeightDp >= 249 && size.toString().equals("RECTANGLE_HEIGHT_250")) {
                    final Class<?> adSizeClass = Class.forName("com.facebook.ads.AdSize");
                    final Constructor<?> constructor = adSizeClass.getConstructor(Integer.TYPE, Integer.TYPE);
                    // The SDK AdSize is built from the mirror's width and height, so -1 is passed
                    // as the width for each of the three sizes that can be picked.
                    adSize = constructor.newInstance(size.getWidth(), size.getHeight());
                    break;
                }
            }
            
            if (adSize == null)
                return false;
            
            final Class<?> adViewClass = Class.forName("com.facebook.ads.AdView");
            final Constructor<?> adViewConstructor = adViewClass.getConstructor(Context.class, String.class, adSize.getClass());
            // The SDK constructor is looked up by the runtime class of adSize.
            adView = (View) adViewConstructor.newInstance(context, this.adUnitId, adSize);
            
            final Class<?> adListenerClass = Class.forName("com.facebook.ads.AdListener");
            final InvocationHandler handler = new AudienceNetworkHandler();
            final Object listenerProxy = Proxy.newProxyInstance(adListenerClass.getClassLoader(), new Class[] { adListenerClass }, handler);
           
            final Method mSetAdListener = adView.getClass().getMethod("setAdListener", adListenerClass);
            mSetAdListener.invoke(adView, listenerProxy);
            
            // The view is attached to layout at once, sized width by height, before any ad has been requested.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            
            layout.addView(adView, layoutParams);
            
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
        // Does nothing if loadProcess never created a view or the view was already dropped.
        if (adView != null) {
        	try {
        		// The result comes back through the proxy as onAdLoaded or onError.
        		final Method loadAd = adView.getClass().getMethod("loadAd");
        		loadAd.invoke(adView);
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
        	// A null adView ends in a NullPointerException, which, like every failure here, is
        	// only printed. Unlike the other two classes, this method does not call errorProcess,
        	// which itself calls finishProcess, so the two cannot call each other in a loop.
        	layout.removeView(adView);
        	
        	final Method destroy = adView.getClass().getMethod("destroy");
        	destroy.invoke(adView);
        }
        catch (IllegalAccessException   e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException  e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException  e) {
            e.printStackTrace();
        }
        catch (NullPointerException  e) {
            e.printStackTrace();
        }   
       
        // The reference is cleared even when removal or destroy failed.
        adView = null;
    }
    
    @Override
    public void errorProcess(Exception e) {
        super.errorProcess(e);
        // The view is removed from layout and destroyed, and the reference dropped.
        finishProcess();
    }
    
    private final class AudienceNetworkHandler implements InvocationHandler {
        private AudienceNetworkMediation mediation;
         
        private AudienceNetworkHandler() {
            this.mediation = AudienceNetworkMediation.this;
        }
        
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            
            // Callbacks that arrive after the view was dropped are ignored and not logged.
            if (mediation.adView != null) {
                LogUtils.d(String.format("%s called.", methodName));
	            
	            if (methodName.equals("onAdLoaded")) {
	                // No ready flag is kept, because startProcess has already requested the ad and
	                // the view is already in layout.
	                mediation.listener.onReceiveAd();
	            }
	            else if (methodName.equals("onError")) {
	            	// The AdError is the second argument. It is logged only when its class name
	            	// matches, and reflection failures here only print a stack trace.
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
	            	
	            	// This is recorded before the listener is told, so a reload started from
	            	// onFailedToReceiveAd within 15 seconds returns false.
	            	lastErrorTime = System.currentTimeMillis() / 1000;
	                mediation.listener.onFailedToReceiveAd();
	            }
	            else if (methodName.equals("onAdClicked")) {
	                mediation.listener.onOpenUrl();
				}
            }
 
            return null;
        }
         
    }
    
    /**
     * A local copy of the SDK's size names, used only to match names and to supply width and
     * height. loadProcess never picks INTERSTITIAL or BANNER_320_50, because their names match
     * none of its three checks.
     */
    private enum AdSize {
		@Deprecated
		BANNER_320_50(320, 50),
 
		INTERSTITIAL(0, 0), 
		BANNER_HEIGHT_50(-1, 50), 
		BANNER_HEIGHT_90(-1, 90), 
		RECTANGLE_HEIGHT_250(-1, 250);
 
		private final int width;
		private final int height;
 
		AdSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
 
		public final int getWidth() {
			return width;
		}
 
		public final int getHeight() {
			return height;
		}
    }
}
