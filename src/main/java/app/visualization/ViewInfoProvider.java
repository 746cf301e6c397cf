/*
 * Checks whether it can handle a View, and builds VisualParams that describe that View.
 */
package app.visualization;

import android.view.View;

public abstract interface ViewInfoProvider {
  public abstract boolean canHandle(View v);

  public abstract VisualParams buildInfo(View v);
}
