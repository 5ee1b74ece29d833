package com.socdm.d.adgeneration.admobcustomevent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.socdm.d.adgeneration.admobcustomevent";
  public static final String BUILD_TYPE = "release";
  // Fields from the variant
  public static final String VERSION_NAME = "2.40.0";
}
