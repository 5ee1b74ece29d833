// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll.runtime.rhino;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs scripts for one activity. Scripts are interpreted, as on Android. The global require(name)
 * returns the module whose Java proxy class has that name, made once.
 */
public final class RhinoRuntime {
	private static final ContextFactory contextFactory = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};
	private static final Map<String, Scriptable> modules = new HashMap<>();
	private static Activity activity;
	private static ScriptableObject globalScope;

	private RhinoRuntime() {
	}

	public static void init(Activity activity) {
		dispose();
		RhinoRuntime.activity = activity;
		Context cx = enter();
		try {
			final ScriptableObject scope = cx.initStandardObjects();
			scope.defineProperty("require", new LambdaFunction(scope, "require", 1, (c, s, thisObj, args) -> {
				String name = Context.toString(args.length > 0 ? args[0] : Undefined.instance);
				Scriptable module = modules.get(name);
				if (module == null) {
					module = ProxyFactory.createRhinoProxy(c, scope, name, new Object[0]);
					modules.put(name, module);
				}
				return module;
			}), ScriptableObject.DONTENUM);
			globalScope = scope;
		} finally {
			Context.exit();
		}
	}

	public static Scriptable getGlobalScope() {
		return globalScope;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Object evaluate(String source, String sourceName) {
		Context cx = enter();
		try {
			return cx.evaluateString(globalScope, source, sourceName, 1, null);
		} finally {
			Context.exit();
		}
	}

	/** Enters a context of this runtime; pair with Context.exit(). */
	public static Context enter() {
		return contextFactory.enterContext();
	}

	/** Drops the modules, the bindings and the prototypes they cached. */
	public static void dispose() {
		KrollGeneratedBindings.disposeUsedPrototypeClasses();
		KrollBindings.dispose();
		modules.clear();
		globalScope = null;
	}

	/** A creation dict from a script object: strings as String, numbers and booleans as they are. */
	public static KrollDict toKrollDict(Scriptable object) {
		KrollDict dict = new KrollDict();
		for (Object id : object.getIds()) {
			String key = String.valueOf(id);
			Object value = ScriptableObject.getProperty(object, key);
			if (value instanceof Wrapper) {
				value = ((Wrapper) value).unwrap();
			}
			if (value instanceof CharSequence) {
				value = value.toString();
			} else if (value == Undefined.instance) {
				value = null;
			}
			dict.put(key, value);
		}
		return dict;
	}
}
