package zendalio;

public final class BuildConfig {
      public static final String PACKAGE_NAME = "com.heytap.market.external.download.client.api";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;

}
