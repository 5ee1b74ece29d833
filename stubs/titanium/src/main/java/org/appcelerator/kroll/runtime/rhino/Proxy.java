// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The script object of a proxy. One instance of each prototype class is its binding's prototype;
 * the others are script objects, each holding its Java proxy and the listeners the script added.
 */
public abstract class Proxy extends IdScriptableObject {
	protected boolean isModule;
	private KrollProxySupport proxy;
	private final Map<String, List<Function>> listeners = new HashMap<>();

	public KrollProxySupport getProxy() {
		return proxy;
	}

	protected Scriptable getRhinoObject() {
		return this;
	}

	protected abstract KrollProxySupport createProxy(String creationUrl, Object[] creationArguments);

	protected abstract int getMaxPrototypeId();

	/** The prototype class this one chains to, or null. */
	protected Class<? extends Proxy> getParent() {
		return null;
	}

	/** The binding's constructor: a new script object of this class and its Java proxy. */
	protected Object jsConstructor(Scriptable scope, Object[] args) {
		Proxy object;
		try {
			object = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		object.setParentScope(ScriptableObject.getTopLevelScope(scope));
		object.proxy = object.createProxy(null, args);
		return object;
	}

	public void addEventListener(String type, Function listener) {
		List<Function> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	/** Calls each listener of the type with an event object holding the data's entries and the type. */
	public boolean fireEvent(String type, Object data) {
		List<Function> list = listeners.get(type);
		if (list == null) {
			return false;
		}
		Context cx = RhinoRuntime.enter();
		try {
			Scriptable scope = ScriptableObject.getTopLevelScope(this);
			Scriptable event = cx.newObject(scope);
			if (data instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
					ScriptableObject.putProperty(event, String.valueOf(entry.getKey()), Context.javaToJS(entry.getValue(), scope));
				}
			}
			ScriptableObject.putProperty(event, "type", type);
			for (Function listener : new ArrayList<>(list)) {
				listener.call(cx, scope, this, new Object[] { event });
			}
		} finally {
			Context.exit();
		}
		return true;
	}

	// Rhino reads and writes instance ids without the object the lookup started from; the
	// prototypes take it, so it is passed on here.

	@Override
	public Object get(String name, Scriptable start) {
		Object value = defaultGet(name);
		if (value != NOT_FOUND) {
			return value;
		}
		int info = findInstanceIdInfo(name);
		if (info != 0) {
			value = getInstanceIdValue(info & 0xFFFF, start);
			if (value != NOT_FOUND) {
				return value;
			}
		}
		return super.get(name, start);
	}

	@Override
	protected Object getInstanceIdValue(int id) {
		return getInstanceIdValue(id, this);
	}

	@Override
	protected void setInstanceIdValue(int id, Object value) {
		setInstanceIdValue(id, this, value);
	}

	protected Object getInstanceIdValue(int id, Scriptable start) {
		return super.getInstanceIdValue(id);
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		super.setInstanceIdValue(id, value);
	}
}
