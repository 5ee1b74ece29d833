/*
 * Implements the Kroll external-module bootstrap hook by delegating straight to a native method.
 */
package com.socdm.d.adgeneration.plugin.ti.adgni;

import org.appcelerator.kroll.KrollExternalModule;

public class AdgniBootstrap implements KrollExternalModule {
	public void bootstrap() {
		nativeBootstrap();
	}
	private native void nativeBootstrap();
}
