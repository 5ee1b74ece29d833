/*
 * Drives a video interstitial from an ad SDK reached through reflection. loadProcess creates the
 * SDK manager with adUnitId, selects the preload type named ALL, installs a proxy listener and
 * starts loading. startProcess shows the ad only once the proxy has seen onReadyToPlayAd. A call
 * made earlier sets pendingShow, and the ready callback shows the ad then. The adReady and
 * pendingShow flags are shared between these two paths. finishProcess and errorProcess release the
 * manager and set it to null.
 */
package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Starting with the constructor, isInterstitial is set to true for this interstitial.
 */
public class AppVadorInterstitialMediation extends ADGNativeInterfaceChild {

    public AppVadorInterstitialMediation() {
        isInterstitial = true;
    }

	@Override
	public boolean loadProcess() {
		try {
			this.adManager = Class.forName("com.appvador.ads.AdManager").getConstructor(Context.class, String.class)
					.newInstance(context, adUnitId);
			Object preloadType = null;

			// Look up the "ALL" preload type constant by name
			for (Object constant : Class.forName("com.appvador.ads.AdManager$PreloadType").getEnumConstants()) {
				// If no constant is named ALL, preloadType stays null and loadProcess returns
				// false without calling errorProcess.
				if (constant.toString().equals("ALL")) {
					preloadType = constant;
				}
			}

			if (preloadType == null) return false;
			// The method is looked up with the constant's own runtime class as the parameter type.
			this.adManager.getClass().getMethod("setPreloadType", preloadType.getClass()).invoke(this.adManager, preloadType);

			Class adListenerClass = Class.forName("com.appvador.ads.AdListener");
			Method setListener = this.adManager.getClass().getMethod("setAdListener", adListenerClass);
			InvocationHandler adHandler = new AdInterfaceHandler();
			Object adInterface = Proxy.newProxyInstance(
					adListenerClass.getClassLoader(),
					new Class[]{adListenerClass},
					adHandler);
			// The listener is installed before load so that callbacks fired by loading reach the
			// handler.
			setListener.invoke(this.adManager, adInterface);
			this.adManager.getClass().getMethod("load").invoke(this.adManager);

			return true;
		} catch (InstantiationException e) {
			errorProcess(e);
		} catch (ClassNotFoundException e) {
			errorProcess(e);
		} catch (IllegalAccessException e) {
			errorProcess(e);
		} catch (ClassCastException e) {
			errorProcess(e);
		} catch (NoSuchMethodException e) {
			errorProcess(e);
		} catch (InvocationTargetException e) {
			errorProcess(e);
		}

		// Reached after errorProcess has stopped and cleared adManager.
		LogUtils.w("not found AppVador classes.");

		return false;
	}

	@Override
	public void startProcess() {
		// The ad is shown only when a manager exists and ready has been signalled. Otherwise the
		// request is remembered in pendingShow.
		if (adManager != null && adReady) {
			try {
				adManager.getClass().getMethod("showInterstitial", Activity.class)
						.invoke(adManager, (Activity) context);
				// Both flags are cleared, so one ready signal leads to at most one show.
				this.pendingShow = false;
				this.adReady = false;
                listener.onShowInterstitial();
			} catch (IllegalAccessException e) {
				errorProcess(e);
			} catch (ClassCastException e) {
				errorProcess(e);
			} catch (NoSuchMethodException e) {
				errorProcess(e);
			} catch (InvocationTargetException e) {
				errorProcess(e);
			}
		} else {
			this.pendingShow = true;
		}
	}

	@Override
	public void stopProcess() {

	}

	@Override
	public void finishProcess() {
		try {
			// Clearing pendingShow means a ready callback that arrives later does not trigger a
			// show. With no manager, the NullPointerException goes to errorProcess.
			this.pendingShow = false;
			this.adReady = false;
			adManager.getClass().getMethod("destroy").invoke(adManager);
			adManager = null;
		} catch (NoSuchMethodException e) {
			errorProcess(e);
		} catch (IllegalAccessException e) {
			errorProcess(e);
		} catch (InvocationTargetException e) {
			errorProcess(e);
		} catch (NullPointerException e) {
			errorProcess(e);
		}
	}

    @Override
    public boolean checkOSVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return true;
        return false;
    }

	@Override
	public void errorProcess(Exception e) {
		super.errorProcess(e);
		try {
			// The manager is stopped here rather than destroyed. A null manager is ignored.
			adManager.getClass().getMethod("stop").invoke(adManager);
		} catch (NoSuchMethodException ee) {
		} catch (IllegalAccessException ee) {
		} catch (InvocationTargetException ee) {
		} catch (NullPointerException ee) {
		}

		adManager = null;
	}
	private Object adManager;
	/**
	 * Set by onReadyToPlayAd, and cleared by a show or by finishProcess.
	 */
	private boolean adReady = false;
	/**
	 * Records a startProcess call made before the ad was ready.
	 */
	private boolean pendingShow = false;

	private class AdInterfaceHandler implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String methodName = method.getName();
			// Each callback is logged, then dispatched by method name. Every branch returns null.
			LogUtils.d(String.format("%s called.", methodName));
			if (methodName.equals("onReadyToPlayAd")) {
				listener.onReceiveAd();
				// adReady is set after the listener is notified. A startProcess called from inside
				// onReceiveAd therefore only sets pendingShow, and the check below then shows the
				// ad.
				adReady = true;

				if (pendingShow) {
					startProcess();
				}

				return null;
			}

			if (methodName.equals("onPlayingAd")) return null;

			if (methodName.equals("onFailedToPlayAd")) {
				// The error argument is logged only when its class is the SDK's ErrorCode.
				if (0 < args.length && args[0].getClass().getName().equals("com.appvador.ads.ErrorCode")) {
					LogUtils.d(args[0].toString());
				}
				listener.onFailedToReceiveAd();
				return null;
			}

			if (methodName.equals("onCompletionAd")) {
				listener.onCompleteMovieAd();
				return null;
			}

			if (methodName.equals("onClickAd")) {
				listener.onOpenUrl();
				return null;
			}

			if (methodName.equals("onUnmuteAd")) return null;
			if (methodName.equals("onMuteAd")) return null;
			// Close is reported to the listener. Playing, mute and unmute events are ignored.
			if (methodName.equals("onCloseAd")) {
                listener.onCloseInterstitial();
				return null;
			}

			return null;
		}
	}
}
