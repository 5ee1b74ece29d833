/*
 * Declares a package-private class with only a public no-argument constructor.
 */
package com.socdm.d.adgeneration.admobcustomevent;

final class AdErrorBuilder {

    public AdErrorBuilder() {}
}
