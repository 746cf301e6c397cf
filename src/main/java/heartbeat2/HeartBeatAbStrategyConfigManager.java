/*
 * Persists heartbeat A/B strategy values in a multi-process MMKV store named ab_strategy_kv,
 * shared as one holder-created instance. Each getter reads one key and falls back to a fixed
 * default when the key is absent or mmkv is null. Each setter writes one key through MmkvHelper's
 * put*Safe calls. clearAll drops the memory cache and then erases every key, and initialize does
 * nothing.
 */
package heartbeat2;

import com.heytap.mcs.taldalor.mmkv.MmkvHelper;
import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.tencent.mmkv.MMKV;

public class HeartBeatAbStrategyConfigManager extends MmkvStore {

  public static final String storeName = "ab_strategy_kv"; //MMKV
  public static final String TAG = "HeartBeatABStrategyConfigManager";

  public final MMKV mmkv;

  public HeartBeatAbStrategyConfigManager() {
    // MMKV must already be initialized by the app before this runs, or mmkvWithID throws.
    // MULTI_PROCESS_MODE lets every process of the app read and write the same store.
    this.mmkv = MMKV.mmkvWithID(storeName, MMKV.MULTI_PROCESS_MODE);
  }

  public static HeartBeatAbStrategyConfigManager getInstance() {
    return SingletonHolder.instance;
  }

  public void initialize() {

  }

  /**
   * 获得心跳a/b流量策略id.
   */
  public String getStrategyId() {
    // Returns "" when no strategy id has been stored.
    return this.mmkv != null ? this.mmkv.decodeString("heart_beat_strategy_id", "") : "";
  }

  /**
   * 获取a/b测试策略中业务id.
   */
  public String getStrategyGroupId() {
    return this.mmkv != null ? this.mmkv.decodeString("heart_beat_strategy_group_id", "") : "";
  }

  /**
   * 获得流量过期的时间戳.
   */
  public long getExperimentExpire() {
    // Returns -1 when no expiry has been stored, the same as the bean's experimentExpire default.
    return this.mmkv != null ? this.mmkv.decodeLong("experimentExpire", -1) : -1;
  }

  /**
   * 获取心跳增长梯度.
   */
  public int getIncreaseInterval() {
    // The fallback -10 matches the bean's intelligentHeartBeatStep default.
    return this.mmkv != null ? this.mmkv.decodeInt("heart_beat_increase_interval", -10) : -10;
  }

  /**
   * 获取智能心跳最小值.
   */
  public int getMinInterval() {
    // The fallback 300 matches the bean's initHeartBeatInterval default, and getMaxInterval's
    // fallback 150 matches lastHeartBeatInterval.
    return this.mmkv != null ? this.mmkv.decodeInt("heart_beat_min_interval", 300) : 300;
  }

  /**
   * 获取亮灭屏，是否打开智能心跳.
   */
  public int getIntelligentOffscreen() {
    return this.mmkv != null ? this.mmkv.decodeInt("heart_beat_intelligent_offscreen", 1) : 1;
  }

  /**
   * 智能心跳是否开启.
   */
  public boolean isIntelligentSwitch() {
    // Stored as a boolean even though setIntelligentSwitch takes an int, so it reads false until a
    // switch value of 1 has been written.
    return this.mmkv != null ? this.mmkv.decodeBool("heart_beat_intelligent_switch", false) : false;
  }

  /**
   * 获取心跳稳定状态成功次数.
   */
  public int getStableStatusCount() {
    // Falls back to -10, the same value as the increase-interval fallback, when the key is absent.
    return this.mmkv != null ? this.mmkv.decodeInt("heart_beat_interval_stable_status_count", -10) : -10;
  }

  /**
   * 获取智能心跳最大值.
   */
  public int getMaxInterval() {
    return this.mmkv != null ? this.mmkv.decodeInt("heart_beat_max_interval", 150) : 150;
  }

  /**
   * 是否加载过新的实验信息.
   */
  public boolean isNewStrategyLoaded() {
    // Reads false until setNewStrategyLoaded(true) has been called.
    return this.mmkv != null ? this.mmkv.decodeBool("has_new_heart_beat_ab_strategy_loaded", false) : false;
  }

  /**
   * 设置A/B实验策略id.
   *
   * @param strategyId 策略id
   */
  public void setStrategyId(String strategyId) {
    MmkvHelper.putStringSafe(this.mmkv, "heart_beat_strategy_id", strategyId);
  }

  /**
   * 设置A/B实验策略group id.
   *
   * @param strategyGroupId 策略group id
   */
  public void setStrategyGroupId(String strategyGroupId) {
    MmkvHelper.putStringSafe(this.mmkv, "heart_beat_strategy_group_id", strategyGroupId);
  }

  /**
   * 设置流量过期时间.
   *
   * @param experimentExpire 流量过期时间
   */
  public void setExperimentExpire(long experimentExpire) {
    MmkvHelper.putLongSafe(mmkv, "experimentExpire", experimentExpire);
  }

  /**
   * 设置是否加载了新的心跳A/B实验策略.
   */
  public void setNewStrategyLoaded(boolean isStrategyLoaded) {
    MmkvHelper.putBooleanSafe(mmkv, "has_new_heart_beat_ab_strategy_loaded", isStrategyLoaded);
  }

  /**
   * 智能心跳增长梯度.
   */
  public void setIncreaseInterval(int intervalStep) {
    MmkvHelper.putIntSafe(mmkv, "heart_beat_increase_interval", intervalStep);
  }

  /**
   * 智能心跳最小值.
   */
  public void setMinInterval(int minInterval) {
    MmkvHelper.putIntSafe(mmkv, "heart_beat_min_interval", minInterval);
  }

  /**
   * 亮灭屏智能心跳开关.
   */
  public void setIntelligentOffscreen(int offscreen) {
    MmkvHelper.putIntSafe(mmkv, "heart_beat_intelligent_offscreen", offscreen);
  }

  /**
   * 智能心跳开关.
   */
  public void setIntelligentSwitch(int switchcondition) {
    // Only 1 stores true. The values 0, 2 or any other int store false.
    MmkvHelper.putBooleanSafe(mmkv, "heart_beat_intelligent_switch", switchcondition == 1);
  }

  /**
   * 心跳稳定状态成功次数.
   */
  public void setStableStatusCount(int count) {
    MmkvHelper.putIntSafe(mmkv, "heart_beat_interval_stable_status_count", count);
  }

  /**
   * 最大心跳.
   */
  public void setMaxInterval(int maxInterval) {
    MmkvHelper.putIntSafe(mmkv, "heart_beat_max_interval", maxInterval);
  }

  @Override
  public void clearAll() {
    // Drops the in-memory cache first, then removes every key from the store, and both steps
    // affect all processes sharing ab_strategy_kv.
    clearMem();
    mmkv.clearAll();
  }

  @Override
  public void clearMem() {
    mmkv.clearMemoryCache();
  }

  @Override
  public String[] getAllCachedKeys() {
    // Always returns an empty array, so this store reports no cached keys.
    return new String[0];
  }

  public static class SingletonHolder {

    public static HeartBeatAbStrategyConfigManager instance =
        new HeartBeatAbStrategyConfigManager();
  }
}
