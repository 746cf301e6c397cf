/*
 * Carries the data for one bridge call: a Context, a method name, an extras Bundle, a target
 * string, an identify object and integer flags. Callers fill a Builder through chained setters and
 * then call build(), which hands the builder's current fields to the constructor. The fields of
 * the result stay public, so they can still be changed afterwards.
 */
package app.bridge;

import android.content.Context;
import android.os.Bundle;

import com.opos.process.bridge.annotation.IBridgeTargetIdentify;

public class BridgeCall {
  public int flags;

  public String method;

  public Bundle extras;

  public Context context;

  public String target;

  public IBridgeTargetIdentify identify;

  public String getMethod() {
    return this.method;
  }

  public Context getContext() {
    return this.context;
  }

  public Bundle getExtras() {
    return this.extras;
  }

  public int getFlags() {
    return this.flags;
  }

  public String getTarget() {
    return this.target;
  }

  public IBridgeTargetIdentify getIdentify() {
    return this.identify;
  }

  /**
   * Parameter order differs from field order: context comes first and flags come last.
   */
  public BridgeCall(Context context, String method, Bundle extras, String target,
      IBridgeTargetIdentify identify, int flags) {
    this.context = context;
    this.method = method;
    this.extras = extras;
    this.target = target;
    this.identify = identify;
    this.flags = flags;
  }

  /**
   * Any field left unset is still at its Java default when build() runs, which is null for
   * references and 0 for flags.
   */
  public static class Builder {
    public String method;

    public Context context;

    public Bundle extras;

    public int flags;

    public String target;

    public IBridgeTargetIdentify identify;

    public Builder() {
    }

    // The argument is not used.
    public Builder(int unused) {
    }

    /**
     * Each call builds a new BridgeCall from the builder's current state, so one builder can
     * produce several calls in a row.
     */
    public BridgeCall build() {
      return new BridgeCall(context, method, extras, target, identify, flags);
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

    public Builder setFlags(int flags) {
      this.flags = flags;
      return this;
    }

    public Builder setTarget(String target) {
      this.target = target;
      return this;
    }

    public Builder setIdentify(IBridgeTargetIdentify identify) {
      this.identify = identify;
      return this;
    }
  }
}
