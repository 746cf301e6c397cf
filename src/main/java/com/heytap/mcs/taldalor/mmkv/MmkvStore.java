/*
 * Base class for the stores here. Its constructor initialises MMKV before any subclass opens an
 * instance, because the superclass constructor runs first.
 */
package com.heytap.mcs.taldalor.mmkv;

import com.heytap.mcs.BaseApplication;
import com.tencent.mmkv.MMKV;

import app.util.StorageUtil;

public abstract class MmkvStore {
    public MmkvStore() {
        MMKV.initialize(StorageUtil.getStorageContext(BaseApplication.getAppContext()));
    }

    public abstract void clearAll();

    public abstract void clearMem();

    public abstract String[] getAllCachedKeys();

}
