package com.caltenia.fun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.caltenia.fun";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final int VERSION_CODE = 493;
  public static final String VERSION_NAME = "1.2.9";
  // Fields from product flavor: qq_001
  public static final String FLAVOR = "qq_001";
}
