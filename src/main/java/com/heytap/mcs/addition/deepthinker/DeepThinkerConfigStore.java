package com.heytap.mcs.addition.deepthinker;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.ListJsonUtils;

import java.util.List;
import java.util.Map;

/**
 * The fence config as the cloud last gave it: the cities (a JSON array of names) with their
 * version, and the POI scenes with their switches. A list or map never stored reads as null.
 */
public class DeepThinkerConfigStore extends MmkvWrapper {
    public static final String storeName = "mmkv_com.heytap.mcs.deepthinker.config";
    private static final String cityListKey = "city_config_list";
    private static final String cityVersionKey = "city_config_version";
    private static final String poiSceneKey = "poi_scene_config";
    private static final DeepThinkerConfigStore instance = new DeepThinkerConfigStore();

    public DeepThinkerConfigStore() {
        super(storeName, 2);
    }

    public static DeepThinkerConfigStore getInstance() {
        return instance;
    }

    public List<String> getCityConfigList() {
        return ListJsonUtils.fromJson(getStringData(cityListKey, ""), ListJsonUtils.listTypeOf(String.class));
    }

    public void setCityConfigList(String config) {
        setStringData(cityListKey, config);
    }

    public long getVersion() {
        return getLongData(cityVersionKey, 0L);
    }

    public void setCityConfigVersion(long version) {
        setLongData(cityVersionKey, version);
    }

    public Map<String, Boolean> getPoiSceneConfigMap() {
        return ListJsonUtils.fromJson(getStringData(poiSceneKey, ""),
                ListJsonUtils.mapType(String.class, Boolean.class));
    }

    public void setPoiSceneConfigMap(Map<String, Boolean> map) {
        setStringData(poiSceneKey, ListJsonUtils.toJson(map));
    }
}
