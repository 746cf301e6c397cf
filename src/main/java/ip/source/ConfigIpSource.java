/*
 * Stores IP lists pushed as config in preferences, one string set per key, and turns them back
 * into CONFIG-typed IP items. An index set under "_keys" names every key written by the last save.
 * save() parses the JSON map and writes all keys and the index in a single editor apply. resolve()
 * reads the current unit's key, or every indexed key when no unit is set. clearAll() wipes the
 * whole preferences store, index included.
 */
package ip.source;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.heytap.onepush.config.ip.WelsaRiaPilotIpEntity;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.iplist.IpConfig;

import app.log3.Logger2;

import app.network2.NetworkInfo2;

import app.push.SharedPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigIpSource implements IpSource {
    /**
     * Name of the index entry; save() and resolve() spell the same string literally, so a change
     * here must also be made there.
     */
    public static final String KEYS_KEY = "_keys";
    public static final String TAG = "IPManager";
    /**
     * Filled lazily by getPreferences(); stays null until that method first runs.
     */
    public SharedPrefs preferences;

    @NonNull
    @Override
    public List<IPItem> resolve(NetworkInfo2 networkInfo2) {
        String unitId = UnitManager.getCurrentUnit();
        // With a unit set, only that unit's key is read; if it holds nothing, the method falls
        // through to the empty list rather than merging other keys.
        if (!TextUtils.isEmpty(unitId)) {
            List<IPItem> configs = getIpsForKey(unitId);
            if (configs != null) {
                return configs;
            }
        } else {
            // No unit yet: merge the lists of every indexed key, e.g. _keys {u1, u2} with u1 {a}
            // and u2 {b, c} gives three items.
            Set<String> keySet = getPreferences().getStringSet("_keys", null);
            if (keySet != null && !keySet.isEmpty()) {
                List<IPItem> allConfigs = new ArrayList<>();
                for (String key : keySet) {
                    List<IPItem> configs = getIpsForKey(key);
                    if (configs != null) {
                        allConfigs.addAll(configs);
                    }
                }
                return allConfigs;
            }
        }
        return new ArrayList<>();
    }

    public void clearAll() {
        Logger2.debugWithTag(TAG, "clear all ip cloud config.");
        try {
            SharedPreferences.Editor editor = IpConfig.getPreferences().edit();
            editor.clear();
            editor.apply();
        } catch (Throwable t) {
            Logger2.errorWithTagAndCausePlain(TAG, "Error clearing INI: ", t);
        }
    }

    public final SharedPrefs getPreferences() {
        if (this.preferences == null) {
            this.preferences = IpConfig.getPreferences();
        }
        return this.preferences;
    }

    @Nullable
    public final List<IPItem> getIpsForKey(String key) {
        Set<String> stringSet = getPreferences().getStringSet(key, null);
        // Missing and empty sets both yield null, which callers treat as nothing stored.
        if (stringSet == null || stringSet.isEmpty()) {
            return null;
        }
        List<IPItem> list = new ArrayList<>();
        for (String ip : stringSet) {
            list.add(IPItem.fromIp(ip, IPSourceType.CONFIG));
        }
        return list;
    }

    public void save(WelsaRiaPilotIpEntity entity) {
        try {
            SharedPreferences.Editor editor = IpConfig.getPreferences().edit();
            JSONObject json = new JSONObject(entity.ip_list);
            Set<String> keys = new HashSet<>();
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray jsonArray = json.optJSONArray(key);
                // Values that are not arrays are skipped and left out of the index.
                if (jsonArray != null) {
                    keys.add(key);
                    List<String> ips = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String ip = jsonArray.optString(i);
                        // Empty entries are dropped and the set collapses duplicates, so
                        // ["a","a",""] is stored as {"a"}.
                        if (ip != null && !ip.isEmpty()) {
                            ips.add(ip);
                        }
                    }
                    editor.putStringSet(key, new HashSet<>(ips));
                }
            }
            editor.putStringSet("_keys", keys);
            editor.apply();
        } catch (Throwable t) {
            Logger2.errorWithTagAndCausePlain(TAG, "Error updating INI: ", t);
        }
    }
}
