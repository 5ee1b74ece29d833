// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.titanium.view;

import android.view.View;
import android.view.ViewGroup;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.proxy.TiViewProxy;

/**
 * The native side of a view proxy. The stand-in has no windows of its own: a native view is shown
 * in the proxy's activity.
 */
public abstract class TiUIView {
	protected TiViewProxy proxy;

	public TiUIView(TiViewProxy proxy) {
		this.proxy = proxy;
	}

	/** Takes the proxy's properties; the view's own keys are read by subclasses. */
	public void processProperties(KrollDict properties) {
	}

	/** A property that changed after creation. */
	public void propertyChanged(String key, Object oldValue, Object newValue, KrollProxy proxy) {
	}

	public void setNativeView(View view) {
		proxy.getActivity().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
