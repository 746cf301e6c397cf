/*
 * Persists three stop-strategy timestamps as long values in a named store, through getLongData and
 * setLongData inherited from MmkvWrapper. One shared instance is built on first use, through a
 * nested holder, with the fixed cacheName and mode. Each getter passes -1 as its default, so it
 * returns -1 until the matching setter has written a value.
 */
package com.heytap.mcs.taldalor.mmkv;

public class StopStrategyCache extends MmkvWrapper {

    public static final String cacheName = "strategy_stop_cache";

    public static final String lastDownloadLiquidTimeKey = "last_download_liquid_time_key";

    public static final String lastMessageArriveTimeKey = "last_message_arrive_time_key";

    /**
     * 停推策略重启进程时间key
     */
    public static final String restartProcessKey = "restart_process_by_stop_strategy";

    /**
     * Mode handed to the shared instance only; the public constructor takes any name and mode, so
     * separately built instances may use others.
     */
    public static final int mode = 1;

    public StopStrategyCache(String name, int mode) {
        super(name, mode);
    }

    public static class StopStrategyCacheHolder {
        /**
         * Created when the holder class is first initialised, so the store is opened on the first
         * getInstance call and not when StopStrategyCache itself loads.
         */
        public static StopStrategyCache instance = new StopStrategyCache(cacheName, mode);
    }

    public static StopStrategyCache getInstance() {
        return StopStrategyCacheHolder.instance;
    }

    public long getLastDownloadLiquidTime() {
        return getLongData(lastDownloadLiquidTimeKey, -1L);
    }

    public long getLastMessageArriveTime() {
        return getLongData(lastMessageArriveTimeKey, -1L);
    }

    /**
     * Returns -1 until setRestartProcessTime has stored a value; a stored -1 reads the same as no
     * value.
     */
    public long getRestartProcessTime() {
        return getLongData(restartProcessKey, -1L);
    }

    public void setLastDownloadLiquidTime(long value) {
        setLongData(lastDownloadLiquidTimeKey, value);
    }

    public void setLastMessageArriveTime(long value) {
        setLongData(lastMessageArriveTimeKey, value);
    }

    public void setRestartProcessTime(long value) {
        setLongData(restartProcessKey, value);
    }
}
