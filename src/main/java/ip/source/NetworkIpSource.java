/*
 * Fetches the IP list from the API host's "connector" endpoint, parses the JSON reply, caches it
 * through IpListCache, stores the returned unit, and asks IpManager to schedule the next refresh.
 * resolve prefers a valid cached list for the current unit and goes to the network only when that
 * list is missing or has no available items. The cache is created lazily and shared by resolve,
 * refresh and clearCache. The unit id comes from UnitManager, whose value a successful request may
 * change.
 */
package ip.source;

import android.content.Context;
import android.text.TextUtils;

import app.config3.ServerHosts;

import com.heytap.welsaria.common.utils.RetryUtil;
import com.heytap.welsaria.constant.Env;
import com.heytap.welsaria.ip.model.HostAddress;
import com.heytap.welsaria.ip.model.IPList;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.iplist.IpManager;

import app.log3.Logger2;

import app.network2.NetworkInfo2;
import app.network2.NetworkUtil;

import app.net.HttpClientHolder;

import app.context.AppContextHolder;

import app.power.WakeLockHolder;

import connect.profile.LongHttpEventListener;

import timing.TimeUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkIpSource implements IpSource {
  public static final String LOG_TAG = "IPHttpSource";
  public final IpManager config;
  public volatile IpListCache cache;

  @Override
  @NonNull
  public synchronized List<IPItem> resolve(NetworkInfo2 networkInfo2) {
    String unitId = UnitManager.getCurrentUnit();
    List<IPItem> configs = loadCache(unitId, true);
    // Falls back to the network when the cache has no valid list for the unit or every cached item
    // was filtered out as unavailable.
    if (configs == null || configs.isEmpty()) {
      configs = fetchIps(unitId);
    }
    return configs;
  }

  /**
   * The list is cached even when the server sent no unit, because updateUnit only logs an empty
   * one.
   */
  public final long cacheAndGetTtl(IPList ipList) {
    getCache().update(ipList);
    UnitManager.updateUnit(ipList.getUnit());
    return ipList.getTtl();
  }

  public NetworkIpSource(IpManager ipConfig) {
    this.config = ipConfig;
  }

  @NonNull
  public static HttpUrl.Builder buildUrlBuilder() {
    return new HttpUrl.Builder().scheme(Env.isRelease() ? "https" : "http").host(ServerHosts.apiHost())
        .addPathSegment("connector");
  }

  /**
   * The deadline is 0 when nothing is cached, so no refresh happens then.
   */
  public void refreshIfExpired() {
    long deadline = getCache().getNextRequestTime();
    if (deadline > 0 && System.currentTimeMillis() > deadline) {
      if (!NetworkUtil.hasInternetCapability(AppContextHolder.getContext())) {
        Logger2.fatalWithTag(LOG_TAG, "Should refresh ip list but offline.");
      } else {
        Logger2.debugWithTag(LOG_TAG, "refresh ip list");
        refresh();
      }
    }
  }

  public void clearCache() {
    Logger2.debugWithTag(LOG_TAG, "clear Network IP Cache now!");
    // The pending scheduled refresh is cancelled together with the cached list.
    this.config.cancelRefreshTask();
    getCache().clear();
  }

  @Nullable
  public List<IPItem> getCached() {
    String unitId = UnitManager.getCurrentUnit();
    return loadCache(unitId, false);
  }

  /**
   * Returns null when there is no valid list for the unit. Otherwise the items come back typed
   * CACHE, with unavailable ones removed.
   */
  public final List<IPItem> loadCache(String unitId, boolean forApiRequest) {
    IPList ipList = getCache().get(unitId);
    if (ipList != null && ipList.isValid()) {
      List<HostAddress> list = ipList.getIpList();
      if (list != null) {
        Logger2.verboseWithTag(LOG_TAG, "fetch ip list cache: " + list.size());
        return toIps(list, IPSourceType.CACHE);
      }
      return null;
    }
    return null;
  }

  public static long toValidTtl(long ttlSeconds) {
    // Positive seconds become milliseconds, so 300 becomes 300000. Zero and negative values, such
    // as the -1 used for a missing ttl, reach resolveTtl unchanged.
    long millis = ttlSeconds > 0 ? ttlSeconds * 1000 : ttlSeconds;
    return IpManager.Holder.getInstance().resolveTtl(millis);
  }

  @NonNull
  public final List<IPItem> fetchIps(String unitId) {
    List<HostAddress> ipList = requestIpList(unitId);
    List<IPItem> ips = null;
    if (ipList != null && !ipList.isEmpty()) {
      ips = toIps(ipList, IPSourceType.NETWORK);
    }
    // Never returns null. A failed or empty request gives an empty list.
    return ips == null ? new ArrayList<>() : ips;
  }

  public synchronized void refresh() {
    // The return value is ignored here. The refresh works through doRequest, which updates the
    // cache and schedules the next refresh.
    requestIpList(UnitManager.getCurrentUnit());
  }

  public final List<IPItem> toIps(@NonNull List<HostAddress> addresses, @NonNull IPSourceType type) {
    List<IPItem> results = new ArrayList<>();
    for (HostAddress address : addresses) {
      IPItem item = IPItem.fromHostAddress(address, type);
      // Only items reporting available are kept, so the result can be shorter than the response.
      if (item.isAvailable()) {
        results.add(item);
      }
    }
    return results;
  }

  @Nullable
  public final List<HostAddress> requestIpList(String unitId) {
    Context context = AppContextHolder.getContext();
    if (!NetworkUtil.hasInternetCapability(context)) {
      Logger2.verboseWithTag(LOG_TAG, "fetch ip list failed when offline!");
      return null;
    }
    HttpUrl.Builder builder = buildUrlBuilder();
    // The unit_id parameter is sent only when a unit is known.
    if (!TextUtils.isEmpty(unitId)) {
      builder.addQueryParameter("unit_id", unitId);
    }
    HttpUrl arch = builder.build();
    Request request = new Request.Builder().url(arch)
        .header("version", "v1.0.0")
        .tag(LongHttpEventListener.class, LongHttpEventListener.create())
        .build();
    try {
      // Two attempts when the connection is really up, otherwise one. The final numeric argument
      // grows with that count: 2 gives 21000 and 1 gives 11000.
      int retryCount = NetworkUtil.isRealConnected(context) ? 2 : 1;
      return RetryUtil.retryOnException(() -> doRequest(request), retryCount, 50L, RetryUtil.RetryDelayType.FIXED, 50L,
              (retryCount * 10000L) + 1000L,
              Exception.class);
    } catch (Throwable th) {
      Logger2.errorWithTagPlain(LOG_TAG, "Fetch ip list failed, e: " + th);
      return null;
    }
  }

  public void switchUnit(String toUnit) {
    // The cache is cleared first, so the next resolve fetches for the new unit instead of serving
    // the old list.
    clearCache();
    UnitManager.updateUnit(toUnit);
  }

  @NonNull
  public final IpListCache getCache() {
    // Double-checked creation on the volatile field, so every caller gets the same IpListCache.
    if (cache == null) {
      synchronized (this) {
        if (cache == null) {
          cache = new IpListCache();
        }
      }
    }
    return cache;
  }

  @NonNull
  public final List<HostAddress> doRequest(Request request) throws IOException {
    // Released in the finally below, on success and on every exception.
    WakeLockHolder.acquireWakeLockDefault(AppContextHolder.getContext(), LOG_TAG);
    Call newCall = HttpClientHolder.getInstance().getClient().newCall(request);
    try (Response response = newCall.execute()) {
      if (!response.isSuccessful()) {
        throw new IOException("fetch ip list failed, code: " + response.code());
      }
      ResponseBody body = response.body();
      if (body == null) {
        throw new IOException("fetch ip list failed, code: " + response.code());
      }
      String responseBodyStr = null;
      try {
        responseBodyStr = body.string();
        Logger2.verboseWithTag(LOG_TAG, "ip request success, body: " + responseBodyStr);
        JSONObject root = new JSONObject(responseBodyStr);
        // A missing code reads as -1 and is treated as a failure.
        int code = root.optInt("code", -1);
        if (code != 0) {
          throw new IOException("fetch ip list failed, code: " + code + ", message: " + root.optString("msg"));
        }
        JSONObject data = root.optJSONObject("data");
        // Two reply shapes are accepted: "data" as an object with ip_list, unit_id and ttl, or
        // "data" as the array itself.
        JSONArray jsonIpList = null;
        String unitId = null;
        long ttl = -1;
        if (data != null) {
          jsonIpList = data.optJSONArray("ip_list");
          unitId = data.optString("unit_id");
          ttl = data.optLong("ttl", -1);
        }
        // If "data" is an object without ip_list, getJSONArray throws, and that surfaces as the
        // wrapped IOException below.
        if (jsonIpList == null) {
          jsonIpList = root.getJSONArray("data");
        }
        Logger2.debugWithTag(LOG_TAG, "[doRequest] ipList: " + jsonIpList + ", unitId: " + unitId + ", ttl = " + TimeUtils.formatDuration(1000L * ttl));
        long validTtl = toValidTtl(ttl);
        List<HostAddress> addresses = new ArrayList<>();
        int index = 0;
        while (index < jsonIpList.length()) {
          String ip = jsonIpList.getString(index);
          addresses.add(HostAddress.ofIp(ip));
          index++;
        }
        IPList cached = new IPList(addresses, unitId, System.currentTimeMillis(), validTtl);
        // An empty list is rejected before caching, so the old cache and the refresh schedule stay
        // as they were.
        if (addresses.isEmpty()) {
          throw new IOException("fetch ip list failed, invalid ip list: " + cached);
        }
        // The TTL given to the scheduler is the one carried by the new list.
        long nextTtl = cacheAndGetTtl(cached);
        this.config.scheduleRefreshTask(nextTtl);
        return addresses;
      } catch (Exception e) {
        throw new IOException("ip request failed, body: " + responseBodyStr, e);
      }
    } catch (InterruptedIOException e2) {
      Logger2.verboseWithTag(LOG_TAG, "ip request timeout");
      throw e2;
    } finally {
      WakeLockHolder.releaseWakeLock();
    }
  }
}
