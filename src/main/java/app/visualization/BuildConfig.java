package app.visualization;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.oplus.nearx.visulization_assist";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final long BUILD_NUMBER = 30388L;

  public static final int VERSION_CODE = 3043201;

  public static final String VERSION_NAME = "3.4.32.1";
}
