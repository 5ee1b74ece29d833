// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll;

import android.app.Activity;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.mozilla.javascript.Scriptable;

/** The Java side of a proxy: its properties, its activity, and events back to its script object. */
public class KrollProxy implements KrollProxySupport {
	private final KrollDict properties = new KrollDict();
	private Scriptable rhinoObject;
	private Activity activity;

	/**
	 * Makes the Java proxy of the given class for a script object. The first creation argument, when
	 * it is an object, is the creation dict.
	 */
	public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable rhinoObject, Object[] creationArguments, String creationUrl) {
		KrollProxy proxy;
		try {
			proxy = proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot create " + proxyClass.getName(), e);
		}
		proxy.rhinoObject = rhinoObject;
		proxy.activity = RhinoRuntime.getActivity();
		KrollDict dict = new KrollDict();
		if (creationArguments.length > 0 && creationArguments[0] instanceof Scriptable) {
			dict = RhinoRuntime.toKrollDict((Scriptable) creationArguments[0]);
		}
		proxy.handleCreationDict(dict);
		return proxy;
	}

	protected void handleCreationDict(KrollDict dict) {
		properties.putAll(dict);
	}

	public KrollDict getProperties() {
		return properties;
	}

	public Activity getActivity() {
		return activity;
	}

	/** Delivers the event to the listeners the script added; false when there are none. */
	public boolean fireEvent(String eventName, Object data) {
		return ((Proxy) rhinoObject).fireEvent(eventName, data);
	}
}
