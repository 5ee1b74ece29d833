// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll;

/** The Java side of a module. */
public class KrollModule extends KrollProxy {
}
