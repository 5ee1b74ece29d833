/*
 * Shows video ads from an SDK that is reached only through reflection, so the class compiles and
 * runs without that SDK on the classpath. loadProcess creates the SDK's AdManager, configures it,
 * gives it a dynamic-proxy listener and starts the load. The proxy's callbacks then drive the
 * inherited listener. A show can be requested before the ad is ready: startProcess then sets
 * waitingToShow, and the ready callback calls startProcess again. finishProcess and errorProcess
 * both destroy the manager and set it to null, so the next show needs a fresh loadProcess.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AppVadorMediation extends ADGNativeInterfaceChild {
	/**
	 * The SDK manager, held as Object because its class is known only by name. It is null before
	 * loadProcess and after finishProcess or errorProcess.
	 */
	private Object adManager;
	/**
	 * Set when startProcess runs before the ad is ready, so the ready callback can show the ad
	 * later.
	 */
	private boolean waitingToShow = false;
	/**
	 * Becomes true on the first ready callback of a load, and finishProcess resets it.
	 */
	private boolean adLoaded = false;
	/** The container showAd got when layout had no params; finishProcess removes it. */
	private RelativeLayout container;

	@Override
	public boolean loadProcess() {
		try {
			// A missing SDK class or method surfaces as one of the reflection exceptions caught
			// below. Each of these goes to errorProcess, and the method returns false.
			final Class<?> adManagerClass = Class.forName("com.appvador.ads.AdManager");
			final Constructor<?> constructor = adManagerClass.getConstructor(Context.class, String.class);
			this.adManager = constructor.newInstance(context, this.adUnitId);

			Object preloadType = null;
			final Class<?> preloadTypeClass = Class.forName("com.appvador.ads.AdManager$PreloadType");
			// The enum constant is matched by its toString text, not referenced directly. If no
			// constant prints as ALL, the load is abandoned with false before any listener is set.
			for (Object t : preloadTypeClass.getEnumConstants()) {
				if (t.toString().equals("ALL")) {
					preloadType = t;
				}
			}
			if (preloadType == null) {
				return false;
			}

			final Method setPreloadType = this.adManager.getClass().getMethod("setPreloadType", preloadType.getClass());
			setPreloadType.invoke(this.adManager, preloadType);

			final Method setBackgroundColor = this.adManager.getClass().getMethod("setBackgroundColor", Integer.TYPE);
			// An alpha of 0 makes the ad background fully transparent.
			setBackgroundColor.invoke(this.adManager, Color.argb(0, 255, 255, 255));

			final Class<?> adListenerClass = Class.forName("com.appvador.ads.AdListener");
			final Method setAdListener = this.adManager.getClass().getMethod("setAdListener", adListenerClass);
			final InvocationHandler handler = new AdInterfaceHandler();
			// The proxy implements the SDK listener interface, and every callback lands in
			// AdInterfaceHandler.invoke with the method name to dispatch on.
			final Object listenerProxy = Proxy.newProxyInstance(adListenerClass.getClassLoader(), new Class[]{adListenerClass}, handler);
			setAdListener.invoke(this.adManager, listenerProxy);

			final Method mLoad = this.adManager.getClass().getMethod("load");
			// load only starts the request. The result arrives later through the proxy, as
			// onReadyToPlayAd or onFailedToPlayAd.
			mLoad.invoke(this.adManager);
			return true;
		}
		catch (InstantiationException e) {
			this.errorProcess(e);
		}
		catch (ClassNotFoundException e) {
			this.errorProcess(e);
		}
		catch (IllegalAccessException e) {
			this.errorProcess(e);
		}
		catch (ClassCastException e) {
			this.errorProcess(e);
		}
		catch (NoSuchMethodException e) {
			this.errorProcess(e);
		}
		catch (InvocationTargetException e) {
			this.errorProcess(e);
		}

		LogUtils.w("not found AppVador classes.");
		return false;
	}

	@Override public boolean checkOSVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	@Override
	public void startProcess() {
		// This is the deferred case. onReadyToPlayAd calls back into this method once adLoaded is
		// true.
		if (this.adManager == null || !this.adLoaded) {
			this.waitingToShow = true;
			return;
		}

		try {
			// Nothing is shown unless width and height are both positive and layout is non-null, yet
			// waitingToShow is still cleared below.
			if (width > 0 && height > 0) {
				if (layout != null) {
					// With no layout params yet, a width by height RelativeLayout is added to layout as the
					// container. Otherwise layout itself is resized and passed to showAd.
					if (layout.getLayoutParams() == null) {
						final RelativeLayout rl = new RelativeLayout(context);
						final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
						rl.setLayoutParams(params);

						layout.addView(rl);
						this.container = rl;
						
						final Method showAd = this.adManager.getClass().getMethod("showAd", ViewGroup.class);
						showAd.invoke(this.adManager, rl);
					}
					else {
						// The existing params object is edited in place. setLayoutParams is not
						// called here.
						layout.getLayoutParams().width = width;
						layout.getLayoutParams().height = height;					

						final Method showAd = this.adManager.getClass().getMethod("showAd", ViewGroup.class);
						showAd.invoke(this.adManager, layout);
					}
				}
			}
			this.waitingToShow = false;
		}
		catch (IllegalAccessException e) {
			this.errorProcess(e);
		}
		catch (ClassCastException e) {
			this.errorProcess(e);
		}
		catch (NoSuchMethodException e) {
			this.errorProcess(e);
		}
		catch (InvocationTargetException e) {
			this.errorProcess(e);
		}
	}

	@Override
	public void stopProcess() {
	}

	@Override
	public void finishProcess() {
		try {
			this.waitingToShow = false;
			this.adLoaded = false;
			if (this.container != null) {
				// Only the container this class added is removed. When showAd was given layout
				// itself, nothing is detached.
				layout.removeView(this.container);
				this.container = null;
			}
			// If adManager is already null, getClass throws NullPointerException, which is caught
			// below and passed to errorProcess.
			final Method mDestroy = this.adManager.getClass().getMethod("destroy");
			mDestroy.invoke(this.adManager);
			this.adManager = null;
		}
		catch (NoSuchMethodException e) {
			this.errorProcess(e);
		}
		catch (IllegalAccessException e) {
			this.errorProcess(e);
		}
		catch (InvocationTargetException e) {
			this.errorProcess(e);
		}
		catch (NullPointerException e) {
			this.errorProcess(e);
		}
	}

	@Override
	public void errorProcess(Exception e) {
		super.errorProcess(e);

		try {
			// This repeats the destroy so that a failure path also releases the SDK object. A null
			// adManager throws NullPointerException here, which is ignored.
			Method mDestroy = this.adManager.getClass().getMethod("destroy");
			mDestroy.invoke(this.adManager);
		}
		catch (NoSuchMethodException ignored) {
		}
		catch (IllegalAccessException ignored) {
		}
		catch (InvocationTargetException ignored) {
		}
		catch (NullPointerException ignored) {
		}
		this.adManager = null;
	}

	/**
	 * Maps the SDK's callback names onto the inherited listener and returns null for every method.
	 * Names it does not list are only logged.
	 */
	private class AdInterfaceHandler implements InvocationHandler {
		private AppVadorMediation mediation;
		
		private AdInterfaceHandler() {
			this.mediation = AppVadorMediation.this;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			final String methodName = method.getName();
			LogUtils.d(String.format("%s called.", methodName));

			if (methodName.equals("onReadyToPlayAd")) {
				// Only the first ready callback of a load is reported. Later ones are ignored
				// until finishProcess resets adLoaded.
				if (!this.mediation.adLoaded) {
					this.mediation.listener.onReceiveAd();
					this.mediation.adLoaded = true;
					
					if (this.mediation.waitingToShow) {
						this.mediation.startProcess();
					}
				}
			}
			else if (methodName.equals("onPlayingAd")) {
				; // onShowAd
			}
			else if (methodName.equals("onFailedToPlayAd")) {
				// The error code is logged only when the first argument has the SDK's error class.
				// onFailedToReceiveAd is reported either way.
				if (0 < args.length && args[0].getClass().getName().equals("com.appvador.ads.ErrorCode")) {
					LogUtils.d(args[0].toString());
				}
				this.mediation.listener.onFailedToReceiveAd();
			}
			else if (methodName.equals("onCompletionAd")) {
				this.mediation.listener.onCompleteMovieAd();
			}
			else if (methodName.equals("onClickAd")) {
				this.mediation.listener.onOpenUrl();
			}
			else if (methodName.equals("onUnmuteAd")) {
				;
			}
			else if (methodName.equals("onMuteAd")) {
				;
			}
			else if (methodName.equals("onCloseAd")) {
				; // 閉じるボタン
			}
			else if (methodName.equals("onReplayAd")) {
				this.mediation.listener.onReplayMovieAd();
			}
			
			return null;
		}
	}
}
