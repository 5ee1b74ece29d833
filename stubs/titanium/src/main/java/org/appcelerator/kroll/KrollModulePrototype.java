// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;

/** Prototype of module script objects; the first instance is cached as the module prototype. */
public class KrollModulePrototype extends Proxy {
	private static final String TAG = "KrollModulePrototype";
	private static final String CLASS_TAG = "KrollModule";

	private static KrollModulePrototype krollModulePrototype;

	public static KrollModulePrototype getProxyPrototype() {
		return krollModulePrototype;
	}

	public static void dispose() {
		Log.d(TAG, "dispose()", Log.DEBUG_MODE);
		krollModulePrototype = null;
	}

	public KrollModulePrototype() {
		if (krollModulePrototype == null && getClass().equals(KrollModulePrototype.class)) {
			krollModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
		isModule = true;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArguments) {
		return KrollProxy.createProxy(KrollModule.class, getRhinoObject(), creationArguments, creationUrl);
	}

	private static final int Id_constructor = 1;

	protected int getMaxPrototypeId() {
		return Id_constructor;
	}

	/**
	 * Only the constructor is bound here and no parent prototype is chained, so module objects
	 * made through this stub have no addEventListener, unlike Titanium, where modules such as
	 * Ti.App take event listeners.
	 */
	protected int findPrototypeId(String s) {
		return "constructor".equals(s) ? Id_constructor : 0;
	}

	protected void initPrototypeId(int id) {
		if (id != Id_constructor) {
			super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, "constructor", 0);
	}

	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (!f.hasTag(CLASS_TAG) || f.methodId() != Id_constructor) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		return jsConstructor(scope, args);
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
