/*
 * Picks one TargetInfo from a candidate list, given a Context; each implementation decides how to
 * choose.
 */
package app.bridge;

import android.content.Context;

import com.opos.process.bridge.client.TargetInfo;

import java.util.List;

public abstract interface TargetSelector {
  public abstract TargetInfo selectTarget(Context context, List<TargetInfo> list);
}
