/*
 * Pairs a name string with the MenuPopupWindow handler that an implementation supplies.
 */
package app.visualization;

public abstract interface HandlerProvider {
  public abstract String getName();

  public abstract MenuPopupWindow getHandler();
}
