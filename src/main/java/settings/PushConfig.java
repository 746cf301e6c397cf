/*
 * Holds a push configuration and converts it to and from a flat JSON object keyed enable, badge,
 * supportNumberBadge, hasChannel, version and autoCreate. fromJson and toJson use the same key
 * names, so a config survives a round trip, except that a null version comes back as an empty
 * string.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className PushConfig
 * @description 推送配置类
 **/
public class PushConfig {

    public boolean enabled;
    public int badge;
    public boolean supportNumberBadge;
    public boolean hasChannel;
    public String version;
    public boolean autoCreate;

    /**
     * 从json字符串解析配置
     */
    public static PushConfig fromJson(String json) {
        PushConfig pushConfig = new PushConfig();
        try {
            // Malformed JSON throws here and is ignored, returning a config with Java defaults:
            // false, 0 and a null version.
            JSONObject jsonObject = new JSONObject(json);
            // The opt getters fill gaps, so a missing key gives false, 0 or "", and a successfully
            // parsed config never has a null version; the enabled flag is read from the key
            // "enable".
            pushConfig.setEnabled(jsonObject.optBoolean("enable"));
            pushConfig.setBadge(jsonObject.optInt("badge"));
            pushConfig.setSupportNumberBadge(jsonObject.optBoolean("supportNumberBadge"));
            pushConfig.setHasChannel(jsonObject.optBoolean("hasChannel"));
            pushConfig.setVersion(jsonObject.optString("version"));
            pushConfig.setAutoCreate(jsonObject.optBoolean("autoCreate"));
        } catch (JSONException ignore) {
        }
        return pushConfig;
    }

    public int getBadge() {
        return badge;
    }

    public String getVersion() {
        return version;
    }

    public boolean getAutoCreate() {
        return autoCreate;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getHasChannel() {
        return hasChannel;
    }

    public boolean getSupportNumberBadge() {
        return supportNumberBadge;
    }

    public void setAutoCreate(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHasChannel(boolean hasChannel) {
        this.hasChannel = hasChannel;
    }

    public void setSupportNumberBadge(boolean supportNumberBadge) {
        this.supportNumberBadge = supportNumberBadge;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 将配置转为json字符串
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a null version leaves the "version" key out of the
            // output.
            jsonObject.putOpt("enable", enabled);
            jsonObject.putOpt("badge", badge);
            jsonObject.putOpt("supportNumberBadge", supportNumberBadge);
            jsonObject.putOpt("hasChannel", hasChannel);
            jsonObject.putOpt("version", version);
            jsonObject.putOpt("autoCreate", autoCreate);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }
}
