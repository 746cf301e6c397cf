package app.buildinfo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.heytap.speechassist.payspeaksdk";
  public static final String BUILD_TYPE = "release";
}
