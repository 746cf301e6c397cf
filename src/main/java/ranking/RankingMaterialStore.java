/*
 * Holds serialized material bytes keyed by message global id in a separate key-value store, as a
 * singleton built with double-checked locking.
 */
package ranking;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class RankingMaterialStore extends MmkvWrapper {

    public static volatile RankingMaterialStore instance;

    public static RankingMaterialStore getInstance() {
        if (instance == null) {
            synchronized (RankingMaterialStore.class) {
                if (instance == null) {
                    instance = new RankingMaterialStore();
                }
            }
        }
        return instance;
    }

    public RankingMaterialStore() {
        super(storeName, 2);
    }

    /**
     * As a compile-time constant, this is already set when the constructor passes it to super,
     * although it is declared later.
     */
    public static final String storeName = "notification.circular.ranking.list.date";

    public void removeKey(String key) {
        mKV.removeValueForKey(key);
    }

    /**
     * Reads and then removes the entry, so each parked material is handed out once.
     */
    public byte[] pollMaterial(String globalId) {
        byte[] material = mKV.decodeBytes(globalId);
        mKV.remove(globalId);
        return material;
    }

    public void putMaterial(String globalId, byte[] material) {
        mKV.encode(globalId, material);
    }
}
