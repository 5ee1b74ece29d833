package com.socdm.d.adgeneration;

public final class BuildConfig {
}
