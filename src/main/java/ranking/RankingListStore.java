/*
 * Keeps the circular ranking list's update switch and per-message update times in a key-value
 * store, reached through a lazily built singleton.
 */
package ranking;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class RankingListStore extends MmkvWrapper {

    public static final String storeName = "notification.circular.ranking.list";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built store to other
     * threads.
     */
    public static volatile RankingListStore instance;
    public static final String switchOnKey = "key_circular_ranking_list_update_data_switch_on";

    public static RankingListStore getInstance() {
        if (instance == null) {
            synchronized (RankingListStore.class) {
                if (instance == null) {
                    instance = new RankingListStore();
                }
            }
        }
        return instance;
    }

    public RankingListStore() {
        super(storeName, 2);
    }

    public boolean isUpdateDataSwitchOn() {
        // Defaults to false, so updates stay off until setUpdateDataSwitchOn(true) has been
        // committed.
        return mKV.getBoolean(switchOnKey, false);
    }

    public long getTimestamp(String key) {
        return mKV.u(key);
    }

    public void removeKey(String key) {
        mKV.removeValueForKey(key);
    }

    public void setUpdateDataSwitchOn(boolean on) {
        mKV.putBoolean(switchOnKey, on).commit();
    }

    public void recordTime(String key) {
        // Stores the current time under the given key; RankingMaterialUpdater passes a message
        // global id and compares against this stamp later.
        mKV.putLong(key, System.currentTimeMillis()).commit();
    }
}
