/*
 * Keeps a per-package popup configuration snapshot in its own key-value store, together with a
 * data version. updateConfig replaces the whole snapshot under the write lock: it clears every
 * key, writes the version, then stores each array item's JSON text under that item's package name.
 * getVersion and getConfig take the read lock, so they wait until an update in progress has
 * finished.
 */
package notifypermission;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import app.log.McsLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储pkg弹窗配置全量数据
 */
public class PermissionConfigStore extends MmkvWrapper {
    public static final String CONFIG_STORE_NAME = "mmkv_com.heytap.mcs.notifipermission.config";
    public static final String KEY_DATA_VERSION = "data_version";


    public ReadWriteLock lock = new ReentrantReadWriteLock();
    public PermissionConfigStore() {
        super(CONFIG_STORE_NAME, 2);
    }
    public long getVersion() {
        Lock ur = lock.readLock();
        ur.lock();
        try{
            // Yields 0 until the first updateConfig has stored a version.
            return mKV.getLong(KEY_DATA_VERSION,0);
        }finally {
            ur.unlock();
        }
    }

    public PopupConfig getConfig(String pkgName) {
        Lock ur = lock.readLock();
        ur.lock();
        try{
            String info = mKV.y(pkgName);
            McsLog.debug("get config for "+pkgName+":"+info);

            return PopupConfig.fromJson(info);
        }finally {
            ur.unlock();
        }
    }

    public void updateConfig(JSONArray data, long version) throws JSONException {
        McsLog.debug("update pkg "+data+":"+version);
        Lock uw = lock.writeLock();
        uw.lock();
        try {

            // Clearing first drops the config of any package missing from the new array; the
            // version is written after the clear so that it survives it.
            mKV.clearAll();
            mKV.putLong(KEY_DATA_VERSION,version);
            if (data == null || data.length() < 0) {
                return;
            }
            for (int i=0;i<data.length();i++) {
                JSONObject item = data.getJSONObject(i);
                // An item without the package key makes getString throw JSONException, which
                // reaches the caller with only the earlier items written.
                String pkg = item.getString(PopupConfig.KEY_PKG);
                // Items with an empty package name are skipped rather than stored under an empty
                // key.
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                mKV.U(pkg,item.toString());
            }
            mKV.d();
            McsLog.debug("update pkg success");
        }finally {
            // Unlocking in finally releases the write lock on the early return and on a
            // JSONException alike.
            uw.unlock();
        }

    }


}
