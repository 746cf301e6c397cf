/*
 * Builds a MenuPopupWindow from any number of int arguments, including none.
 */
package app.visualization;

public abstract interface TargetFactory {
  public abstract MenuPopupWindow create(int... values);
}
