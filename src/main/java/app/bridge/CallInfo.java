/*
 * Holds one call's description: a method name, an Android Context, a Bundle of extras, a parameter
 * map and a tag. Instances come from the four-argument constructor or from the nested Builder,
 * whose chained setters gather values until build creates the object.
 */
package app.bridge;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class CallInfo {
  public String method;

  public Context context;

  public Bundle extras;

  /**
   * Set only by Builder.build, not by the constructor, so it stays null when the constructor is
   * called directly.
   */
  public String tag;

  public Map<String, Object> params;

  public String getMethod() {
    return this.method;
  }

  public Context getContext() {
    return this.context;
  }

  public Bundle getExtras() {
    return this.extras;
  }

  public Map<String, Object> getParams() {
    return this.params;
  }

  public CallInfo(Context context, String method, Bundle extras, Map<String, Object> params) {
    this.method = method;
    this.context = context;
    this.extras = extras;
    this.params = params;
  }

  public static class Builder {
    public Context context = null;

    /**
     * In the Builder, method and tag start as empty strings and the other fields start as null.
     */
    public String method = "";

    public String tag = "";

    public Bundle extras = null;

    public Map<String, Object> params = null;

    public CallInfo build() {
      CallInfo info = new CallInfo(context, method, extras, params);
      info.tag = tag;
      return info;
    }

    public Builder setMethod(String method) {
      this.method = method;
      return this;
    }

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder setExtras(Bundle extras) {
      this.extras = extras;
      return this;
    }

    public Builder setParams(Map<String, Object> params) {
      this.params = params;
      return this;
    }

    public Builder setTag(String tag) {
      this.tag = tag;
      return this;
    }
  }
}
