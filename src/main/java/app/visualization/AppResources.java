/*
 * Exposes the identifier of the app-name string resource as a non-final static int.
 */
package app.visualization;

public final class AppResources {
  public static final class StringRes {
    public static int app_name = 2131689503;
  }
}
