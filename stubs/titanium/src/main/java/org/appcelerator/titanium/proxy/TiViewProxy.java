// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.view.TiUIView;

/** A proxy with a native view. Its view is made on the UI thread once the proxy has its creation dict. */
public abstract class TiViewProxy extends KrollProxy {
	public abstract TiUIView createView(Activity activity);

	@Override
	protected void handleCreationDict(KrollDict dict) {
		super.handleCreationDict(dict);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createView(getActivity()).processProperties(getProperties());
			}
		});
	}
}
