// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/** Creates a proxy's script object and its Java proxy by the Java proxy's class name. */
public final class ProxyFactory {
	private ProxyFactory() {
	}

	/** The prototype class is the proxy's class name with "Prototype" appended. */
	public static Scriptable createRhinoProxy(Context cx, Scriptable scope, String proxyClassName, Object[] args) {
		Class<? extends Proxy> prototypeClass;
		try {
			prototypeClass = Class.forName(proxyClassName + "Prototype").asSubclass(Proxy.class);
		} catch (ClassNotFoundException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		Function binding = KrollBindings.getProxyBinding(cx, scope, proxyClassName, prototypeClass);
		return binding.construct(cx, scope, args);
	}
}
