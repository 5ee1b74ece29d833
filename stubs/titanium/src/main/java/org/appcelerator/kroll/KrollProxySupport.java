// Stand-in for the Titanium runtime (a host program no registry serves): only what the module in 008_adgni uses.
package org.appcelerator.kroll;

/** The Java side of a proxy, as a Rhino Proxy holds it. */
public interface KrollProxySupport {
}
