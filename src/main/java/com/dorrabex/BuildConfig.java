package com.dorrabex;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean LOG_DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nakamichi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nakamichi";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "3.31.25";
  public static final int BUILD_CODE = 2;
}
