/*
 * Gives callers a shared MmkvWrapper-backed store named storeName through getInstance, which
 * defers to a nested holder whose static field is created once, on first use.
 */
package com.heytap.mcs.config.ola;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class ExperimentConfigStore extends MmkvWrapper {
    public static final String storeName = "mmkv_com.heytap.mcs.ola.experiment.config";
    public static final String blackListKey = "black_list_app";

    public ExperimentConfigStore() {
        super(storeName, 2);
    }

    public static ExperimentConfigStore getInstance() {
        return ConfigStoreHolder.getInstance();
    }

    public static class ConfigStoreHolder {
        /**
         * Built when ConfigStoreHolder is first initialized, not when ExperimentConfigStore itself
         * loads.
         */
        public static final ExperimentConfigStore instance = new ExperimentConfigStore();

        public static ExperimentConfigStore getInstance() {
            return instance;
        }
    }

}
