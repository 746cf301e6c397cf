package app.download2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.heytap.market.external.download.client.sdk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20101;
  public static final String VERSION_NAME = "2.1.1";
}
