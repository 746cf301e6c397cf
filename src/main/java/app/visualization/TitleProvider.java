/*
 * Supplies a title as a CharSequence, so styled text can be returned.
 */
package app.visualization;

public abstract interface TitleProvider {
  public abstract CharSequence getTitle();
}
