/*
 * Titanium view proxy that creates one AdgniView and forwards each banner and interstitial command
 * from script to it. The lifecycle callbacks are empty, so pausing or stopping the activity does
 * not reach the ad objects.
 */
package com.socdm.d.adgeneration.plugin.ti.adgni;

import android.app.Activity;

import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class ViewProxy extends TiViewProxy implements TiContext.OnLifecycleEvent {
	/**
	 * Set only in createView, so the forwarding methods need createView to have run first.
	 */
	private AdgniView adgniView;

	@Override
	public TiUIView createView(Activity activity) {
	    adgniView = new AdgniView(this);
		return adgniView;
	}

	@Override
	public void onDestroy(Activity activity){}

	@Override
	public void onPause(Activity activity){}

	@Override
	public void onResume(Activity activity){}

	@Override
	public void onStart(Activity activity){}

	@Override
	public void onStop(Activity activity){}

	public void hideADG() {
		this.adgniView.hideADG();
	}

	public void showADG() {
		this.adgniView.showADG();
	}

	public void resumeADG() {
		this.adgniView.resumeADG();
	}

	public void pauseADG() {
		this.adgniView.pauseADG();
	}

	public void finishADG() {
		this.adgniView.finishADG();
	}

	public void initInterADG() {
		this.adgniView.initInterADG();
	}

	public void loadInterADG() {
		this.adgniView.loadInterADG();
	}

	public void showInterADG() {
		this.adgniView.showInterADG();
	}

	public void dismissInterADG() {
		this.adgniView.dismissInterADG();
	}

	public void finishInterADG() {
		this.adgniView.finishInterADG();
	}
}
