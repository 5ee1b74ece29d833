/*
 * Empty Kroll module type; it adds no members of its own.
 */
package com.socdm.d.adgeneration.plugin.ti.adgni;

import org.appcelerator.kroll.KrollModule;

public class AdgniModule extends KrollModule {}
