package com.socdm.d.adgeneration.extra.gad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.socdm.d.adgeneration.extra.gad";
  public static final String BUILD_TYPE = "release";
}
