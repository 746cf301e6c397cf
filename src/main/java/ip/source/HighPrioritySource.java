/*
 * Holds a list of IP strings given through setIps and returns them as HIGH_PRIORITY items until
 * highPriorityDuration ms have passed since they were set. Once that time has passed, the next
 * resolve clears them. resolve and setIps synchronize on the instance, so a caller never sees a
 * half-replaced list.
 */
package ip.source;

import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import androidx.annotation.NonNull;

import app.iplist.IpManager;

import app.log3.Logger2;

import app.network2.NetworkInfo2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HighPrioritySource implements IpSource {
  public final List<String> ips = new CopyOnWriteArrayList<>();
  /**
   * 0 means never set, and against any current clock the list then counts as expired.
   */
  public volatile long updatedAt = 0L;

  @Override
  @NonNull
  public synchronized List<IPItem> resolve(NetworkInfo2 networkInfo2) {
    List<IPItem> result = new ArrayList<>();
    if (!ips.isEmpty()) {
      if (!isExpired()) {
        for (String ip : ips) {
          result.add(IPItem.fromIp(ip, IPSourceType.HIGH_PRIORITY));
        }
      } else {
        // Expiry is applied lazily. The call that finds the list expired clears it and returns an
        // empty result.
        ips.clear();
        updatedAt = 0;
        Logger2.verboseWithTag("IPManager", "HighPrioritySource expired, clear serverIps");
      }
    }
    return result;
  }

  /**
   * The limit is read from the current cached config on every check. The comparison is strict, so
   * at exactly the duration the list is still live.
   */
  public boolean isExpired() {
    return System.currentTimeMillis() - updatedAt >
        IpManager.Holder.getInstance().getCachedConfig().highPriorityDuration;
  }

  public synchronized void setIps(List<String> ipList) {
    updatedAt = System.currentTimeMillis();
    ips.clear();
    ips.addAll(ipList);
  }
}
