/*
 * Shows a banner from an ad SDK that is reached only through reflection, so no compile-time link
 * to it exists. loadProcess registers the app key once per process and creates the SDK view,
 * either sized from width and height or left for the SDK to size. It then attaches a dynamic-proxy
 * listener and adds the view to layout. startProcess sends the actual ad request. Proxy callbacks
 * are forwarded to listener. errorProcess and finishProcess destroy the view and clear adLayout,
 * which startProcess checks before loading.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.utils.DisplayUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AmazonMediation extends ADGNativeInterfaceChild {

	@Override
	public boolean loadProcess() {
		try {
			// appKeySet is static, so setAppKey runs only on the first successful load in the
			// process. Later loads keep that first key even with another adUnitId. If the call
			// throws, the flag stays false and the next load retries.
			if (!appKeySet) {
				Class.forName("com.amazon.device.ads.AdRegistration").getMethod("setAppKey", String.class).invoke(null, adUnitId);
			}
			appKeySet = true;

			Class.forName("com.amazon.device.ads.AdRegistration").getMethod("enableTesting", boolean.class).invoke(null, enableTestMode);


			// The thresholds apply to the getDip results. For example, 400x100 gives 320x50,
			// 800x90 gives 728x90, 1100x90 gives 1024x50, and 300x100 (narrower than 320) gives
			// 300x250.
			Constructor adSizeConstructor = Class.forName("com.amazon.device.ads.AdSize").getConstructor(int.class, int.class);
			// A MATCH_PARENT by WRAP_CONTENT layout whose frame is at least 3:1 gets a view
			// without an explicit AdSize.
			if(isBannerLayout(layout != null ? layout.getLayoutParams() : null, width, height)) {
				adLayout = Class.forName("com.amazon.device.ads.AdLayout").getConstructor(Context.class).newInstance(context);
			} else {
				// Narrow or tall frames get a 300x250 rectangle, otherwise the widest banner that fits
				Object adSize = adSizeConstructor.newInstance(
						DisplayUtils.getDip(context.getResources(), width) < 320 || DisplayUtils.getDip(context.getResources(), height) >= 250
								? 300 :
								DisplayUtils.getDip(context.getResources(), width) < 728
										? 320
										: DisplayUtils.getDip(context.getResources(), width) < 1024
										? 728
										: 1024,
						DisplayUtils.getDip(context.getResources(), width) < 320 || DisplayUtils.getDip(context.getResources(), height) >= 250
								? 250 :
								DisplayUtils.getDip(context.getResources(), width) < 728 || DisplayUtils.getDip(context.getResources(), width) >= 1024
										? 50
										: 90
				);
				adLayout = Class.forName("com.amazon.device.ads.AdLayout")
						.getConstructor(Context.class, Class.forName("com.amazon.device.ads.AdSize"))
						.newInstance(context, adSize);
			}

			// Alpha 0 makes the view background fully transparent.
			adLayout.getClass().getMethod(
					"setBackgroundColor", Integer.TYPE)
					.invoke(adLayout, Color.argb(0, 255, 255, 255));

			// The listener interface exists only in the SDK, so a Proxy implements it and routes
			// each call to AdInterfaceHandler.
			Class adListenerClass = Class.forName("com.amazon.device.ads.AdListener");
			Method setListener = adLayout.getClass().getMethod("setListener", adListenerClass);
			InvocationHandler adHandler = new AdInterfaceHandler();
			Object adInterface = Proxy.newProxyInstance(
					adListenerClass.getClassLoader(),
					new Class[]{adListenerClass},
					adHandler);

			setListener.invoke(adLayout, adInterface);

			// The view is attached only when both sizes are positive and a layout exists.
			// Otherwise it is created but not added.
			if (width > 0 && height > 0 && layout != null) {
				// Missing params take the requested size. Banner layouts keep their
				// MATCH_PARENT/WRAP_CONTENT params, and other params are overwritten with width
				// and height.
				if (layout.getLayoutParams() == null) {
					layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				} else if(!isBannerLayout(layout.getLayoutParams(), width, height)) {
					layout.getLayoutParams().width = width;
					layout.getLayoutParams().height = height;
				}

				layout.addView((View) adLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				));
			}

			// true means the view is set up. The ad request happens in startProcess.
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
		} catch (IllegalArgumentException e) {
			errorProcess(e);
		}

		// Reached only after errorProcess has destroyed and cleared adLayout.
		return false;
	}

	@Override
	public void startProcess() {
		// Does nothing after a failed load or after finishProcess, since both clear adLayout.
		if (adLayout == null) return;
		try {
			Object adTargetingOptions = Class.forName("com.amazon.device.ads.AdTargetingOptions")
					.getConstructor().newInstance();
			// adUnitId is also passed to the SDK as the "appId" advanced targeting option.
			adTargetingOptions.getClass().getMethod("setAdvancedOption", String.class, String.class).invoke(adTargetingOptions, "appId", adUnitId);
			adLayout.getClass().getMethod("loadAd", Class.forName("com.amazon.device.ads.AdTargetingOptions")).invoke(adLayout, adTargetingOptions);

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
	}

	@Override
	public void stopProcess() {

	}

	@Override
	public void finishProcess() {
		try {
			// Failures here are ignored, including the NullPointerException when nothing was
			// loaded, so adLayout is still cleared below.
			layout.removeView((View) adLayout);
			adLayout.getClass().getMethod("destroy").invoke(adLayout);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (NullPointerException e) {
		}

		adLayout = null;
	}

	@Override
	public boolean checkOSVersion() {
		// API level 9 or newer is required.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) return true;
		return false;
	}

	@Override
	public void errorProcess(Exception e) {
		// After the base handling, the SDK view is destroyed if one exists. A null adLayout raises
		// NullPointerException, which is ignored.
		super.errorProcess(e);
		try {
			adLayout.getClass().getMethod("destroy").invoke(adLayout);
		} catch (NoSuchMethodException ee) {
		} catch (IllegalAccessException ee) {
		} catch (InvocationTargetException ee) {
		} catch (NullPointerException ee) {
		}

		adLayout = null;
	}


	private Object adLayout;

	/**
	 * Shared by all instances for the life of the process.
	 */
	private static boolean appKeySet = false;

	private class AdInterfaceHandler implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// Callbacks are matched by name only. onAdCollapsed and any other method do nothing,
			// and every call returns null.
			String methodName = method.getName();
			if (methodName.equals("onAdLoaded")) {
				listener.onReceiveAd();
			} else if (methodName.equals("onAdFailedToLoad")) {
				listener.onFailedToReceiveAd();
			} else if (methodName.equals("onAdExpanded")) {
				listener.onOpenUrl();
			} else if (methodName.equals("onAdCollapsed")) {
			}

			return null;
		}
	}

	/**
	 * Returns true only when the params are MATCH_PARENT wide and WRAP_CONTENT high and the dip
	 * frame's integer width/height ratio is at least 3. For example, 320x50 gives 6 and passes,
	 * while 300x250 gives 1 and fails.
	 */
	private boolean isBannerLayout(ViewGroup.LayoutParams layoutParams, float w, float h) {
		if(layoutParams == null || w <= 0 || h <= 0) {
			return false;
		}

		int frameW = DisplayUtils.getDip(context.getResources(), (int) w);
		int frameH = DisplayUtils.getDip(context.getResources(), (int) h);

		boolean isSizeMatchedLayout = layoutParams.width == LinearLayout.LayoutParams.MATCH_PARENT
				&& layoutParams.height == LinearLayout.LayoutParams.WRAP_CONTENT;

		// Integer division truncates, so 299x100 gives 2 and is not a banner.
		boolean isBannerSize = (frameW / frameH >= 3);

		return isSizeMatchedLayout && isBannerSize;
	}

}
