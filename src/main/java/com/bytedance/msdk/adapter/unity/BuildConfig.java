package com.bytedance.msdk.adapter.unity;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = java.lang.Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.msdk.adapter.unity";
  public static final String BUILD_TYPE = "release";
  public static final String ADAPTER_VERSION = "4.3.0.17";
}
