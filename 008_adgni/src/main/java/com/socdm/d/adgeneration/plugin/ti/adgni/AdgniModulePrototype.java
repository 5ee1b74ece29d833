/*
 * Gives scripts in the Rhino runtime access to AdgniModule through id-based lookup. Property names
 * are mapped to numeric ids by findPrototypeId and findInstanceIdInfo. initPrototypeId defines the
 * method functions for those ids, and execIdCall, getInstanceIdValue and setInstanceIdValue serve
 * them. The first instance whose class is exactly AdgniModulePrototype is cached in a static field
 * and heads the prototype chain of later instances; dispose clears that cache. createView builds a
 * ViewProxy through ProxyFactory, while the View property is resolved once per prototype object
 * and then cached.
 */
package com.socdm.d.adgeneration.plugin.ti.adgni;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.runtime.rhino.KrollBindings;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;

public class AdgniModulePrototype extends KrollModulePrototype
{
  private static final String TAG = "AdgniModulePrototype";
  private static final String CLASS_TAG = "AdgniModule";

	/**
	 * Static cache read by getPrototype; null until the first qualifying construction and again
	 * after dispose.
	 */
	private static AdgniModulePrototype adgniModulePrototype;
		
	/**
	 * Cached value of the View property, filled on first read or by assigning a Proxy; it lives on
	 * whichever AdgniModulePrototype is nearest in the lookup chain.
	 */
	private Object API_View = null;
	
	public static AdgniModulePrototype getProxyPrototype()
	{
		return adgniModulePrototype;
	}
	
	public static void dispose()
	{
		Log.d(TAG, "dispose()", Log.DEBUG_MODE);
		adgniModulePrototype = null;
	}
	
	public AdgniModulePrototype()
	{
		// Caches only when nothing is cached yet and the runtime class is exactly this one, so
		// subclass instances and later instances never replace the cached head.
		if (adgniModulePrototype != null || !this.getClass().equals(AdgniModulePrototype.class)) {
			// Do nothing. We're only interested in caching the bottom-most instance
		} else {
			adgniModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}
		
		// Set for every instance, whether or not it was cached.
		isModule = true;
	}

	@Override
	public Scriptable getPrototype() {
		// The cached instance links up to the Kroll module prototype and every other instance
		// links to the cached one, giving chains like instance → cached → module prototype.
		if (this == adgniModulePrototype) {
			return KrollModulePrototype.getProxyPrototype();
		} else {
			return adgniModulePrototype;
		}
	}

	
	protected Class<? extends Proxy> getParent()
	{
		return KrollModulePrototype.class;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArguments)
	{
		return KrollProxy.createProxy(AdgniModule.class, getRhinoObject(), creationArguments, creationUrl);
	}

	//
	// Constructor Object property (prototype functions)
	//

	private static final int Id_constructor = 1;
	private static final int Id_createView = 2;

	public static final int MAX_PROTOTYPE_ID = 2;

	protected int getMaxPrototypeId()
	{
	    return MAX_PROTOTYPE_ID;
	}

	/**
	 * Picks a candidate by length and first character, then confirms by full comparison:
	 * "creatorView" has length 11 and starts with 'c', so it picks "constructor", fails the equals
	 * test and yields 0, meaning no method here.
	 */
	protected int findPrototypeId(String s)
	{
		int prototypeId = 0;
		String X = null;
		int c;
		int s_length = s.length();
		if (s_length == 10) {
				c = s.charAt(0);
				if (c == 'c') { X="createView";prototypeId=Id_createView; }
		}
		else if (s_length == 11) {
				c = s.charAt(0);
				if (c == 'c') { X="constructor";prototypeId=Id_constructor; }
		}
		// The identity test X!=s is a quick check before the full equals.
		if (X!=null && X!=s && !X.equals(s)) prototypeId = 0;
		return prototypeId;
	}


	protected void initPrototypeId(int id)
	{
		String s;
		int arity;
		switch(id) {
			case Id_constructor: arity=0; s="constructor"; break;
			case Id_createView: arity=1; s="createView"; break;
			// Ids not declared here are handled by the parent prototype.
			default: super.initPrototypeId(id); return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}


	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Functions without this class's tag were defined by an ancestor prototype and are
		// dispatched there.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		while (thisObj != null && !(thisObj instanceof AdgniModulePrototype)) {
			thisObj = thisObj.getPrototype();
		}

		int id = f.methodId();
		switch (id) {
			case Id_constructor:
				return jsConstructor(scope, args);

			case Id_createView: {
					// All script arguments go to ProxyFactory unchanged, although the function is
					// declared with arity 1.
					return ProxyFactory.createRhinoProxy(cx, scope, "com.socdm.d.adgeneration.plugin.ti.adgni.ViewProxy", args);
			}
			default: throw new IllegalArgumentException(String.valueOf(id));
		}

	}


	protected int getMaxInstanceId()
	{
		return MAX_INSTANCE_ID;
	}

	private static final int Id_View = 1;
	public static final int MAX_INSTANCE_ID = 1;

	/**
	 * Uses the same length-then-first-character scheme; unknown names return 0, and a match is
	 * packed with the PERMANENT attribute by instanceIdInfo.
	 */
	protected int findInstanceIdInfo(String s)
	{
		int id = 0;
		String X = null;
		int c;
		int s_length = s.length();

		if (s_length == 4) {
			c = s.charAt(0);
			if (c == 'V') { X="View";id= Id_View; }
		}

		if (X!=null && X!=s && !X.equals(s)) id = 0;
		if (id == 0)
		return id;
		return instanceIdInfo(PERMANENT, id);
	}

	protected String getInstanceIdName(int id)
	{
		switch(id) {
			case Id_View: return "View";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected Object getInstanceIdValue(int id, Scriptable scope)
	{
		AdgniModulePrototype proxy = this;
		// Reads and writes use the nearest AdgniModulePrototype in the scope's chain and fall back
		// to this instance when there is none.
		while (scope != null && !(scope instanceof AdgniModulePrototype)) {
			scope = scope.getPrototype();
		}

		if (scope instanceof AdgniModulePrototype) {
			proxy = (AdgniModulePrototype) scope;
		}

		switch (id) {
		    case Id_View:
		    	// Only the first read builds the binding, using the current Context and the global
		    	// scope; later reads return the cached object.
		    	if (proxy.API_View == null) {
		    		Context cx = Context.getCurrentContext();
			    	Scriptable globalScope = RhinoRuntime.getGlobalScope();

			    	proxy.API_View = KrollBindings.getProxyBinding(cx, globalScope, "com.socdm.d.adgeneration.plugin.ti.adgni.ViewProxy", ViewProxyPrototype.class);
		    	}
    			return proxy.API_View;
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value)
	{
		Scriptable scope = start;
		AdgniModulePrototype proxy = this;

		while (scope != null && !(scope instanceof AdgniModulePrototype)) {
			scope = scope.getPrototype();
		}

		if (scope instanceof AdgniModulePrototype) {
			proxy = (AdgniModulePrototype) scope;
		}

		switch (id) {
			case Id_View:
				// Only a Proxy replaces the cached View; any other value becomes an own "View"
				// property on start, and the cached value stays as it was.
				if (value instanceof Proxy) {
					proxy.API_View = value;
				} else {
					defineProperty(start, "View", value, EMPTY);
				}

				return;
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}
	public String getClassName()
	{
		return CLASS_TAG;
	}
}
