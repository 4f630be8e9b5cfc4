package com.tordalor.lgapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tordalor.lgapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mfsw_myapp";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.02.00";
  public static final Boolean IS_DEBUG = false;
}
