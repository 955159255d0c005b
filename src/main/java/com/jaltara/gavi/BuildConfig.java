package com.jaltara.gavi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.jaltara.oohmonitoring";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.17";
  public static final int VERSION_CODE = 18;
}
