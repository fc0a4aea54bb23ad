package com.zalleto.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalleto.driver.direct";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "direct";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "0.9.9";
  public static final boolean IS_DIRECT_DISTRIBUTION = true;
  public static final String API_BASE_URL = "${zalletoApiBaseUrl}";
  public static final String UPDATE_MANIFEST_URL = "${zalletoUpdateManifestUrl}";
}
