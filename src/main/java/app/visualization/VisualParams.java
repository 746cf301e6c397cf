/*
 * Holds named values and an optional MenuPopupWindow handler; the setters return this so calls can
 * chain.
 */
package app.visualization;

import java.util.HashMap;
import java.util.Map;

public class VisualParams {
  public final Map<String, Object> params;

  public MenuPopupWindow handler;

  public VisualParams() {
    this.params = new HashMap<>();
    this.handler = null;
  }

  /**
   * A repeated name overwrites the earlier value, because a HashMap keeps only one entry per key.
   */
  public VisualParams addParam(String name, Object value) {
    this.params.put(name, value);
    return this;
  }

  /**
   * Returns the live map rather than a copy, so callers' changes alter this object.
   */
  public Map<String, Object> getParams() {
    return this.params;
  }

  public MenuPopupWindow getHandler() {
    return this.handler;
  }

  public VisualParams setHandler(MenuPopupWindow handler) {
    this.handler = handler;
    return this;
  }
}
