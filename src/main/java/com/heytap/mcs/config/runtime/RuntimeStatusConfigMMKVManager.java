/*
 * Persists device-event counters and failure statistics in two multi-process MMKV stores. statusKv
 * holds general longs, strings and the set of event keys; packageSceneKv holds per-scene failure
 * counts. Key builders combine an event name and a failure reason from a fixed list into a storage
 * key. recordFailedEvent uses buildFailedCountKey to bump per-scene counts and caps how many new
 * poi scenes get their own key. buildSceneJsonMap later groups the scene counts into one JSON
 * string per event. eventKeys mirrors the persisted key set in memory and is written back to
 * statusKv whenever a new key is added.
 */
package com.heytap.mcs.config.runtime;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RuntimeStatusConfigMMKVManager extends MmkvStore {
    private static final String packageSceneKvName="RuntimeStatusConfigKVPackageScene";
    private static final String runtimeStatusKvName = "RuntimeStatusConfigKV";
    /**
     * The limit is checked with <=, so the cache counter reaches 101 before new poi scenes
     * overflow to "others".
     */
    private static final int pocCountLimit=100;
    /**
     * Counter in packageSceneKv of poi scene keys that were added individually. It has no '-', so
     * buildSceneJsonMap skips it.
     */
    private static final String pocCountCacheKey = "poi_count_cache";
    private static final String allEventKeysKey = "all_device_event_keys";
    /**
     * In-memory copy of the event keys stored under allEventKeysKey. Iterating it requires holding
     * its monitor, as copyEventKeys does.
     */
    private final Set<String> eventKeys =   Collections.synchronizedSet(new HashSet<>());
    private static final String othersSceneKey="others";
    private final MMKV statusKv;
    private final MMKV packageSceneKv;
    /**
     * Maps an event name to its key prefix for buildEventFailedKey.
     */
    private Map<String,String> eventFailedCountPrefixes=new HashMap<String,String>(){
        {
            put("poi", "device_event_verify_poi_failed_count_");
            put("launcher", "device_event_verify_launcher_failed_count_");
            put("app_launch", "device_event_verify_app_launch_failed_count_");
            put("app_exit", "device_event_verify_app_exit_failed_count_");
            put("charge", "device_event_verify_charge_failed_count_");
            put("unlock", "device_event_verify_unlock_failed_count_");
            put("portrait_pull_down", "device_event_verify_portrait_pull_down_noti_bar_failed_count_");
            put("landscape_pull_down", "device_event_verify_landscape_pull_down_noti_bar_failed_count_");
            put("app_cold_launch", "device_event_verify_app_cold_launch_failed_count_");
            put("app_hot_launch", "device_event_verify_app_hot_launch_failed_count_");
        }
    };


    /**
     * Only these five events can produce scene keys; buildFailedCountKey returns null for any
     * other name.
     */
    private Map<String,String> sceneFailedCountPrefixes=new HashMap<String,String>(){
        {
            put("poi", "device_event_verify_poi_poi_scene_failed_count_");
            put("app_launch", "device_event_verify_app_launch_package_name_failed_count_");
            put("app_exit", "device_event_verify_app_exit_package_name_failed_count_");
            put("app_cold_launch", "device_event_verify_app_launch_package_name_cold_launch_failed_count_");
            put("app_hot_launch", "device_event_verify_app_launch_package_name_hot_launch_failed_count_");
        }
    };
    public static class RuntimeStatusConfigMMKVManagerHolder {
        public static final RuntimeStatusConfigMMKVManager INSTANCE = new RuntimeStatusConfigMMKVManager();
    }

    public static RuntimeStatusConfigMMKVManager getInstance() {
        return RuntimeStatusConfigMMKVManagerHolder.INSTANCE;
    }

    /**
     * Loads the event keys saved earlier, so addEventKey treats keys that are already persisted as
     * known.
     */
    private RuntimeStatusConfigMMKVManager() {
        statusKv = MMKV.mmkvWithID(runtimeStatusKvName,MMKV.MULTI_PROCESS_MODE);
        packageSceneKv= MMKV.mmkvWithID(packageSceneKvName,MMKV.MULTI_PROCESS_MODE);
        Set<String> eventKeyTemp= statusKv.getStringSet(allEventKeysKey,new HashSet<String>());
        if(eventKeyTemp!=null){
            eventKeys.addAll(eventKeyTemp);
        }
    }

    /**
     * Also empties eventKeys so the in-memory set matches the cleared stores.
     */
    @Override
    public void clearAll() {
        statusKv.clearAll();
        statusKv.V0();
        packageSceneKv.clearAll();
        packageSceneKv.V0();
        eventKeys.clear();
    }

    @Override
    public void clearMem() {
        statusKv.clearMemoryCache();
        packageSceneKv.clearMemoryCache();
    }

    /**
     * Always returns an empty array.
     */
    @Override
    public String[] getAllCachedKeys() {
        return new String[0];
    }

    public String[] allKeys() {
        return statusKv.b();
    }

    /**
     * Null or empty keys are dropped silently here and in the other put methods, and the getters
     * return the default value for them.
     */
    public void putLong(final String key, final long value) {
        if (!TextUtils.isEmpty(key)) {
            statusKv.encode(key, value);
        }
    }

    public void putPackageSceneLong(final String key, final long value) {
        if (!TextUtils.isEmpty(key)) {
            packageSceneKv.encode(key, value);
        }
    }

    public void putString(final String key, final String value) {
        if (!TextUtils.isEmpty(key)) {
            statusKv.encode(key, value);
        }
    }
    /**
     * Persists a copy of the whole set each time a new key arrives; a key already present writes
     * nothing.
     */
    public void addEventKey(String key){
        if(!eventKeys.contains(key)){
            eventKeys.add(key);
            statusKv.putStringSet(allEventKeysKey,copyEventKeys());
        }
    }

    public long getLong(final String key, final long defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return statusKv.decodeLong(key, defaultValue);
        }
        return defaultValue;
    }

    public long getPackageSceneLong(final String key, final long defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return packageSceneKv.decodeLong(key, defaultValue);
        }
        return defaultValue;
    }

    public String getString(final String key, final String defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return statusKv.decodeString(key, defaultValue);
        }
        return defaultValue;
    }
    public String[] getPackageSceneKeys(){
        return packageSceneKv.b();
    }
    /**
     * Reads the value, adds one and writes it back. A missing key starts from 0, so the first call
     * stores 1.
     */
    public void incrementCount(final String key) {
        if(TextUtils.isEmpty(key)){
            return;
        }
        long value = this.getLong(key, 0L);
        ++value;
        putLong(key, value);
    }

    private void incrementSceneCount(final String key){
        long value=getPackageSceneLong(key,(long)0);
        ++value;
        putPackageSceneLong(key,value);
    }

    /**
     * These keys join event and scene with '_' and contain no '-' unless the inputs do. Without a
     * '-', buildSceneJsonMap skips them.
     */
    public void incrementCountForPair(final String eventName, final String sceneValue) {
        if(TextUtils.isEmpty(eventName) || TextUtils.isEmpty(sceneValue)){
            return;
        }
        String key = eventName+"_"+sceneValue;
        incrementSceneCount(key);
    }

    /**
     * Zero or negative counts are ignored, so this method never lowers the stored value.
     */
    public void addCount(final String key, final int count) {
        if(count<=0){
            return;
        }
        if(TextUtils.isEmpty(key)){
            return;
        }
        long value = this.getLong(key, 0L);
        value=value+count;
        putLong(key, value);
    }

    /**
     * Prepends rather than appends: with "a," stored, a call with "b" stores "b,a,". The first
     * call on an empty key stores "b,".
     */
    public void appendValue(final String key, final String path) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(path)){
            return;
        }
        String current = this.getString(key, "");
        current = path+","+current;
        putString(key, current);
    }

    /**
     * A null key from buildFailedCountKey (unknown event, unlisted reason or null detail) means
     * nothing is counted. When packageSceneKv.g returns true for the key, it is incremented
     * directly. Otherwise a poi key counts only while the cache counter is within the limit, and
     * keys for other events always count.
     */
    public void recordFailedEvent(final String eventName, final String sceneName, final String detail) {
        String sceneKey = buildFailedCountKey(eventName,sceneName,detail);
        if(TextUtils.isEmpty(sceneKey)){
            return;
        }
        if(packageSceneKv.g(sceneKey)){
            incrementSceneCount(sceneKey);
        }else{
            if(eventName.equals("poi")){
                // new poi scenes are counted separately only up to the limit, the rest go to "others"
                if(isPocCountWithinLimit()){
                    incrementSceneCount(sceneKey);
                    incrementSceneCount(pocCountCacheKey);
                }else{
                    // The detail is replaced by "others", so all overflowed poi scenes with the
                    // same reason share one key.
                    String otherSceneKey = buildFailedCountKey(eventName,sceneName,othersSceneKey);
                    if(!TextUtils.isEmpty(otherSceneKey)){
                        incrementSceneCount(otherSceneKey);
                    }
                }

            }else{
                incrementSceneCount(sceneKey);

            }
        }
    }
    private boolean isPocCountWithinLimit(){
        long value=packageSceneKv.decodeLong(pocCountCacheKey,0);
        return value<=pocCountLimit;
    }
    /**
     * Each key is split at its first '-': the part before becomes the event name, and the part
     * after becomes a property in that event's JSON object holding the key's count. Example: key
     * prefix_time_no_match-others with count 5 yields an entry mapping prefix_time_no_match to
     * {"others":5}. Keys with no '-', or with it as the first or last character, are skipped.
     */
    public Map<String, String> buildSceneJsonMap() {
        Map<String,String> eventSceneValueMap = new HashMap<>();
        String[] keys=packageSceneKv.b();
        if(keys!=null&&keys.length!=0){
            Map<String,JsonObject> sceneJsons = new HashMap<>();
            // keys have the form "<event>-<scene>"
            for(String key : keys){
                if(key==null||key.isEmpty()){
                    continue;
                }
                int index = key.indexOf('-');
                if (index <=0 || index >= key.length() - 1) {
                    continue;
                }
                String eventName = key.substring(0,index);
                String scened = key.substring(index+1);
                long sceneCount = getPackageSceneLong(key,(long)0);
                JsonObject sceneJson= null;
                if(sceneJsons.containsKey(eventName)){
                    sceneJson = sceneJsons.get(eventName);
                }else{
                    sceneJson = new JsonObject();
                    sceneJsons.put(eventName,sceneJson);
                }
                sceneJson.addProperty(scened,sceneCount);
            }

            Iterator<String> iterator = sceneJsons.keySet().iterator();

            while(iterator.hasNext()) {
                String devent = (String)iterator.next();
                eventSceneValueMap.put(devent, sceneJsons.get(devent).toString());
            }
        }
        return eventSceneValueMap;
    }
    /**
     * Holding the set's monitor is required to iterate a synchronizedSet. The copy is what
     * addEventKey persists.
     */
    public Set<String> copyEventKeys(){
        synchronized (eventKeys){
            return new HashSet<>(eventKeys);
        }
    }
    /**
     * Example: ("app_exit", "switch_off", "pkg") gives
     * device_event_verify_app_exit_package_name_failed_count_switch_off-pkg. The prefixes and the
     * listed reasons contain no '-', so the first '-' in the key is the one added here.
     */
    public String buildFailedCountKey(String eventName, String sceneValue, String detail) {
        if (detail == null) {
            return null;
        }
        String prefix = sceneFailedCountPrefixes.get(eventName);
        if (prefix == null) {
            return null;
        }
        sceneValue = validateSceneName(sceneValue);
        if (sceneValue == null) {
            return null;
        }
        return prefix + sceneValue +"-"+detail;
    }

    /**
     * Works like buildFailedCountKey without the detail part, but uses the prefixes for all ten
     * events. The resulting keys contain no '-'.
     */
    public String buildEventFailedKey(String eventName, String sceneValue) {
        String prefix = eventFailedCountPrefixes.get(eventName);
        if (prefix == null) {
            return null;
        }
        sceneValue = validateSceneName(sceneValue);
        if (sceneValue == null) {
            return null;
        }
        return prefix + sceneValue;
    }
    // returns the value only if it is a known failure reason
    private String validateSceneName(String sceneValue) {
        // sceneValue must not be null, because a string switch on null throws
        // NullPointerException; both key builders therefore need a non-null reason.
        switch (sceneValue) {
            case "time_no_match":
            case "poi_city_no_match":
            case "switch_off":
            case "no_app_installed":
            case "30s_fc":
            case "duration_fc":
            case "number_exceed":
            case "scene_fc":
            case "fc":
            case "no_support_db":
            case "dp_exist":
                return sceneValue;
            default:
                return null;
        }
    }
}
