package com.privonix.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.privonix.app";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0.0";

  public static final String AI_ORCHESTRA_BASE = "https://www.lawapp.example";

  public static final String AUTH_BASE = "https://www.lawapp.example/api/v1";

  public static final String USER_DASHBOARD_BASE = "https://www.lawapp.example/api";
}
