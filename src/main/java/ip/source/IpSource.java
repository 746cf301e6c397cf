/*
 * Common contract: turn network info into a non-null list of IP items.
 */
package ip.source;

import com.heytap.welsaria.ip.model.IPItem;

import androidx.annotation.NonNull;

import app.network2.NetworkInfo2;

import java.util.List;

public interface IpSource {
  @NonNull
  List<IPItem> resolve(NetworkInfo2 networkInfo2);
}
