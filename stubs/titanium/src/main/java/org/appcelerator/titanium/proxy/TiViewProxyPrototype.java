// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;

/**
 * Prototype of view script objects; the first instance is cached as the view prototype. It binds
 * addEventListener(type, listener), which fireEvent on the Java proxy calls back.
 */
public class TiViewProxyPrototype extends Proxy {
	private static final String TAG = "TiViewProxyPrototype";
	private static final String CLASS_TAG = "TiViewProxy";

	private static TiViewProxyPrototype tiViewProxyPrototype;

	public static TiViewProxyPrototype getProxyPrototype() {
		return tiViewProxyPrototype;
	}

	public static void dispose() {
		Log.d(TAG, "dispose()", Log.DEBUG_MODE);
		tiViewProxyPrototype = null;
	}

	public TiViewProxyPrototype() {
		if (tiViewProxyPrototype == null && getClass().equals(TiViewProxyPrototype.class)) {
			tiViewProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	/** TiViewProxy is abstract: only its subclasses' bindings make views. */
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArguments) {
		return KrollProxy.createProxy(TiViewProxy.class, getRhinoObject(), creationArguments, creationUrl);
	}

	private static final int Id_constructor = 1;
	private static final int Id_addEventListener = 2;

	protected int getMaxPrototypeId() {
		return Id_addEventListener;
	}

	/**
	 * Only constructor and addEventListener are bound here and no parent prototype is chained, so
	 * views in this stub lack removeEventListener, fireEvent, add, show, hide and the other
	 * methods Titanium gives every view.
	 */
	protected int findPrototypeId(String s) {
		if ("constructor".equals(s)) {
			return Id_constructor;
		}
		return "addEventListener".equals(s) ? Id_addEventListener : 0;
	}

	protected void initPrototypeId(int id) {
		switch (id) {
			case Id_constructor: initPrototypeMethod(CLASS_TAG, id, "constructor", 0); break;
			case Id_addEventListener: initPrototypeMethod(CLASS_TAG, id, "addEventListener", 2); break;
			default: super.initPrototypeId(id);
		}
	}

	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		switch (f.methodId()) {
			case Id_constructor:
				return jsConstructor(scope, args);
			case Id_addEventListener:
				while (thisObj != null && !(thisObj instanceof TiViewProxyPrototype)) {
					thisObj = thisObj.getPrototype();
				}
				if (thisObj == null || args.length < 2 || !(args[1] instanceof Function)) {
					throw ScriptRuntime.typeError("addEventListener needs a view, a type and a function");
				}
				((Proxy) thisObj).addEventListener(Context.toString(args[0]), (Function) args[1]);
				return Undefined.instance;
			default:
				throw f.unknown();
		}
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
