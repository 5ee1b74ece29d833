// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import java.util.HashMap;
import java.util.Map;

/** The bindings (constructors) of proxies, made once per name. */
public final class KrollBindings {
	private static final Map<String, Function> bindings = new HashMap<>();

	private KrollBindings() {
	}

	/**
	 * The constructor whose prototype is the first instance of the prototype class; the prototype
	 * classes it chains to get their bindings first.
	 */
	public static Function getProxyBinding(Context cx, Scriptable scope, String name, Class<? extends Proxy> prototypeClass) {
		Function binding = bindings.get(name);
		if (binding == null) {
			Proxy prototype;
			try {
				prototype = prototypeClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
			Class<? extends Proxy> parent = prototype.getParent();
			if (parent != null) {
				getProxyBinding(cx, scope, parent.getName(), parent);
			}
			binding = prototype.exportAsJSClass(prototype.getMaxPrototypeId(), scope, false);
			bindings.put(name, binding);
		}
		return binding;
	}

	static void dispose() {
		bindings.clear();
	}
}
