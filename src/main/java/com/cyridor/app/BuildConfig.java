package com.cyridor.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyridor.taxisaintjean.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taxisaintjean";
  public static final int VERSION_CODE = 1704010;
  public static final String VERSION_NAME = "17.4.1";
}
