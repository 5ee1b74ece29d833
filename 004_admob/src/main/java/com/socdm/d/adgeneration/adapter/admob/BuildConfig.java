package com.socdm.d.adgeneration.adapter.admob;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.socdm.d.adgeneration.adapter.admob";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "25.5.1";
}
