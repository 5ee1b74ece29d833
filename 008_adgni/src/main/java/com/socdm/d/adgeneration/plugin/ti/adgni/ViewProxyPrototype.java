/*
 * Connects script calls on a ViewProxy object to the native ViewProxy. findPrototypeId maps a name
 * to one of eleven ids, and initPrototypeId defines each id as a function tagged "ViewProxy".
 * execIdCall then finds the nearest ViewProxyPrototype in the receiver's chain and hands it to the
 * matching Java method. Each of those methods unwraps the native ViewProxy from that object and
 * calls the method of the same name on it. Any Java error raised along the way reaches the script
 * as a runtime exception, and every method call returns undefined.
 */
package com.socdm.d.adgeneration.plugin.ti.adgni;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.titanium.proxy.TiViewProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Rhino prototype for ViewProxy, cached and chained the same way as the module prototype. It adds
 * ten methods without arguments that forward to the native ViewProxy.
 */
public class ViewProxyPrototype extends TiViewProxyPrototype
{
	private static final String TAG = "ViewProxyPrototype";
	private static final String CLASS_TAG = "ViewProxy";

	/**
	 * Holds the first instance of exactly this class; getPrototype reads it, and dispose resets it
	 * to null.
	 */
	private static ViewProxyPrototype viewProxyPrototype;

	public static ViewProxyPrototype getProxyPrototype()
	{
		return viewProxyPrototype;
	}

	public static void dispose()
	{
		Log.d(TAG, "dispose()", Log.DEBUG_MODE);
		viewProxyPrototype = null;
	}

	public ViewProxyPrototype()
	{
		// Subclass instances and instances built after the cache is set are neither cached nor
		// registered.
		if (viewProxyPrototype != null || !this.getClass().equals(ViewProxyPrototype.class)) {
			// Do nothing. We're only interested in caching the bottom-most instance
		} else {
			viewProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}

	}

	@Override
	public Scriptable getPrototype() {
		// The cached instance chains to the TiViewProxyPrototype prototype and every other
		// instance chains to the cached one, so names not defined here fall through to the
		// Titanium view prototype.
		if (this == viewProxyPrototype) {
			return TiViewProxyPrototype.getProxyPrototype();
		} else {
			return viewProxyPrototype;
		}
	}


	protected Class<? extends Proxy> getParent()
	{
		return TiViewProxyPrototype.class;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArguments)
	{
		// The native proxy created here is bound to this object's Rhino object; it is what
		// proxy.getProxy() returns in the forwarding methods below.
		return KrollProxy.createProxy(ViewProxy.class, getRhinoObject(), creationArguments, creationUrl);
	}

	//
	// Constructor Object property (prototype functions)
	//

	public void showADG(Context cx, Scriptable thisObj, Object[] args)
	{
		// args is never read; only thisObj decides which native ViewProxy gets the call.
		Log.d(TAG, "showADG()", Log.DEBUG_MODE);
		try {
		 	// thisObj is the ViewProxyPrototype found by execIdCall. An object that is not a Proxy
		 	// fails this cast, and a null one fails at getProxy; the catch below rethrows either
		 	// error.
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.showADG();
	 	} catch (Throwable t) {
	 		// throwAsScriptRuntimeEx wraps the Throwable and throws, so script code sees an
	 		// exception rather than a Java error, and nothing runs after this call.
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void resumeADG(Context cx, Scriptable thisObj, Object[] args)
	{
		// Uses the same unwrap-and-forward steps and error handling as showADG, as do the eight
		// methods that follow.
		Log.d(TAG, "resumeADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.resumeADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void pauseADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "pauseADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.pauseADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void finishADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "finishADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.finishADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void hideADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "hideADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.hideADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void initInterADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "initInterADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			// Follows the same pattern for the inter variants; call order among initInterADG,
			// loadInterADG and showInterADG is left entirely to the native ViewProxy.
			viewProxy.initInterADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void loadInterADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "loadInterADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.loadInterADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void showInterADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "showInterADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.showInterADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void dismissInterADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "dismissInterADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.dismissInterADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	public void finishInterADG(Context cx, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "finishInterADG()", Log.DEBUG_MODE);
		try {
		 	Proxy proxy = (Proxy) thisObj;
			ViewProxy viewProxy = (ViewProxy) proxy.getProxy();
			viewProxy.finishInterADG();
	 	} catch (Throwable t) {
	 		Context.throwAsScriptRuntimeEx(t);
	 	}
	}

	/**
	 * Ids run from 1 to 11 without gaps; findPrototypeId, initPrototypeId, execIdCall and
	 * MAX_PROTOTYPE_ID must all agree when one is added.
	 */
	private static final int Id_constructor = 1;
	private static final int Id_showADG = 2;
	private static final int Id_resumeADG = 3;
	private static final int Id_pauseADG = 4;
	private static final int Id_finishADG = 5;
	private static final int Id_hideADG = 6;
	private static final int Id_initInterADG = 7;
	private static final int Id_loadInterADG = 8;
	private static final int Id_showInterADG = 9;
	private static final int Id_dismissInterADG = 10;
	private static final int Id_finishInterADG = 11;

	public static final int MAX_PROTOTYPE_ID = 11;
	public static final int MAX_INSTANCE_ID = -1;

	protected int getMaxPrototypeId()
	{
	    return MAX_PROTOTYPE_ID;
	}

	protected int findPrototypeId(String s)
	{
		int prototypeId = 0;
		String X = null;
		int c;
		int s_length = s.length();
		// Lengths 7, 9 and 12 hold more than one candidate, so the first character chooses between
		// them: a 7-character name starting with 'h' picks "hideADG" and one starting with 's'
		// picks "showADG". Lengths 8, 11, 14 and 15 have a single candidate and skip that test.
		switch (s_length) {
			case 7:
				c = s.charAt(0);
				if (c == 'h') { X="hideADG";prototypeId=Id_hideADG; }
				else if (c == 's') { X="showADG";prototypeId=Id_showADG; }
				break;
			case 8:
				// Any 8-character name is taken as "pauseADG" here; "pauseXYZ" is rejected only by
				// the equals test below and returns 0.
				X="pauseADG";prototypeId=Id_pauseADG;
				break;
			case 9:
				c = s.charAt(0);
				if (c == 'f') { X="finishADG";prototypeId=Id_finishADG; }
				else if (c == 'r') { X="resumeADG";prototypeId=Id_resumeADG; }
				break;
			case 11: X="constructor";prototypeId=Id_constructor;
				break;
			case 12:
				c = s.charAt(0);
				if (c == 'i') { X="initInterADG";prototypeId=Id_initInterADG; }
				else if (c == 'l') { X="loadInterADG";prototypeId=Id_loadInterADG; }
				else if (c == 's') { X="showInterADG";prototypeId=Id_showInterADG; }
				break;
			case 14: X="finishInterADG";prototypeId=Id_finishInterADG;
				break;
			case 15: X="dismissInterADG";prototypeId=Id_dismissInterADG;
				break;
		}
		// A candidate that does not equal s is reset to 0, so a length or first-letter match alone
		// never maps a name.
		if (X!=null && X!=s && !X.equals(s)) prototypeId = 0;
		return prototypeId;
	}


	protected void initPrototypeId(int id)
	{
		String s;
		int arity;
		switch(id) {
			// Every function here is declared with arity 0, which matches the Java bodies never
			// reading their arguments.
			case Id_constructor: arity=0; s="constructor"; break;
			case Id_showADG: arity=0; s="showADG"; break;
			case Id_resumeADG: arity=0; s="resumeADG"; break;
			case Id_pauseADG: arity=0; s="pauseADG"; break;
			case Id_finishADG: arity=0; s="finishADG"; break;
			case Id_hideADG: arity=0; s="hideADG"; break;
			case Id_initInterADG: arity=0; s="initInterADG"; break;
			case Id_loadInterADG: arity=0; s="loadInterADG"; break;
			case Id_showInterADG: arity=0; s="showInterADG"; break;
			case Id_dismissInterADG: arity=0; s="dismissInterADG"; break;
			case Id_finishInterADG: arity=0; s="finishInterADG"; break;
			default: super.initPrototypeId(id); return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}


	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Functions tagged by an ancestor class, such as the Titanium view methods, go to the
		// superclass.
		if(!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// Rewrites thisObj to the nearest ViewProxyPrototype in the receiver's chain; that object,
		// not the original receiver, is what the forwarding methods cast to Proxy.
		while (thisObj != null && !(thisObj instanceof ViewProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		int id = f.methodId();
		switch (id) {
			case Id_constructor:
				return jsConstructor(scope, args);
			// The Java method returns nothing, so the script always gets undefined back.
			case Id_showADG: {
				showADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_resumeADG: {
				resumeADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_pauseADG: {
				pauseADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_finishADG: {
				finishADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_hideADG: {
				hideADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_initInterADG: {
				initInterADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_loadInterADG: {
				loadInterADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_showInterADG: {
				showInterADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_dismissInterADG: {
				dismissInterADG(cx, thisObj, args);
				return Undefined.instance;
			}
			case Id_finishInterADG: {
				finishInterADG(cx, thisObj, args);
				return Undefined.instance;
			}
			// Ids that carry this tag but are not listed throw, with the id as the message.
			default: throw new IllegalArgumentException(String.valueOf(id));
		}

	}

	public String getClassName()
	{
		// Returns the same string as the tag placed on this class's method functions.
		return CLASS_TAG;
	}
}
