// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll;

/** A module that the runtime bootstraps itself. */
public interface KrollExternalModule {
	void bootstrap();
}
