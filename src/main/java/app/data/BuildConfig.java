package app.data;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenrenia.oaps";
  public static final String BUILD_TYPE = "release";
}
