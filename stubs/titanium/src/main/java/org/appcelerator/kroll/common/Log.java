// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll.common;

/** Logging over android.util.Log. */
public class Log {
	public static final boolean DEBUG_MODE = true;

	public static int d(String tag, String msg, boolean mode) {
		return android.util.Log.d(tag, msg);
	}
}
