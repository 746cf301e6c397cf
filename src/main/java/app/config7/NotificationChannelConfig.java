/*
 * Describes one app's notification channel: identity fields (package, uid, group, channel) and
 * display options held as ints, with conversion to and from JSON. fromJson reads the keys that
 * toFullJson writes, where every int is written as decimal text and parsed back with
 * Integer.parseInt. toJson writes only identity fields plus importance, toChannelJson only the
 * display options, and toFullJson both. createDefault builds a channel with a fixed id and default
 * importance, and takes its name from app resources when an app context exists.
 */
package app.config7;

import android.content.Context;

import com.heytap.mcs.BaseApplication;

import app.common.AppResources;

import org.json.JSONObject;

public class NotificationChannelConfig {

    /**
     * Default for sound when no value has been set.
     */
    public static final int UNSET = -1;

    public static final int IMPORTANCE_DEFAULT = 3;

    public static final int IMPORTANCE_LOW = 1;

    public String channelId;

    public String channelName;

    public String groupId;

    public String groupName;

    /**
     * Default for badgeOption when no value has been set.
     */
    public static final int UNSET_BADGE = -1000;

    /**
     * Channel id is fixed and importance is IMPORTANCE_DEFAULT; without an app context channelName
     * stays null, and the group fields stay null either way.
     */
    public static NotificationChannelConfig createDefault(String packageName) {
        NotificationChannelConfig config = new NotificationChannelConfig();
        config.setChannelId("Heytap PUSH");
        config.setImportance(IMPORTANCE_DEFAULT);
        config.setPackageName(packageName);

        Context context = BaseApplication.getAppContext();
        if (context != null) {
            String defaultChannelName = context.getResources().getString(AppResources.ResString.system_default_channel);
            config.setChannelName(defaultChannelName);
        }

        return config;
    }

    /**
     * Every int key must hold decimal text: optString turns a number 3 into "3" but returns "" for
     * a missing key, and Integer.parseInt then throws NumberFormatException out of this method.
     * uid, sticky, description and overridable are not read and keep their field defaults.
     */
    public static NotificationChannelConfig fromJson(JSONObject json) {
        NotificationChannelConfig notificationChannelConfig = new NotificationChannelConfig();
        notificationChannelConfig.setPackageName(json.optString("package"));
        notificationChannelConfig.setGroupId(json.optString("groupID"));
        notificationChannelConfig.setGroupName(json.optString("groupName"));
        notificationChannelConfig.setChannelId(json.optString("channelID"));
        notificationChannelConfig.setChannelName(json.optString("channelName"));
        notificationChannelConfig.setImportance(Integer.parseInt(json.optString("importance")));
        notificationChannelConfig.setState(Integer.parseInt(json.optString("state")));
        notificationChannelConfig.setBadgeOption(Integer.parseInt(json.optString("badge_option")));
        notificationChannelConfig.setBanner(Integer.parseInt(json.optString("banner")));
        notificationChannelConfig.setLockScreen(Integer.parseInt(json.optString("lock_screen")));
        notificationChannelConfig.setSupportNumberBadge(Integer.parseInt(json.optString("support_number_badge")));
        notificationChannelConfig.setSound(Integer.parseInt(json.optString("sound")));
        notificationChannelConfig.setVibrate(Integer.parseInt(json.optString("vibrate")));
        notificationChannelConfig.setLight(Integer.parseInt(json.optString("light")));
        notificationChannelConfig.setPriority(Integer.parseInt(json.optString("priority")));
        notificationChannelConfig.setFold(Integer.parseInt(json.optString("fold")));
        notificationChannelConfig.setShowIcon(Integer.parseInt(json.optString("show_icon")));
        return notificationChannelConfig;
    }

    public NotificationChannelConfig() {

    }

    /**
     * Written only by toJson; neither fromJson nor toFullJson carries it.
     */
    public int uid;

    /**
     * Starts as "" rather than null, so the "package" key is present in JSON output even when
     * never set.
     */
    public String packageName = "";

    public int importance = IMPORTANCE_DEFAULT;

    /**
     * sticky, description and overridable appear in no JSON form produced here.
     */
    public boolean sticky = false;

    public int state = 0;

    public int badgeOption = UNSET_BADGE;

    public int supportNumberBadge = 0;

    public int sound = UNSET;

    public int vibrate = 0;

    public int light = 0;

    public String description;

    public int priority = 0;

    public int lockScreen = 0;

    public int showIcon = 0;

    public int banner = 0;

    public int fold = 0;

    public boolean overridable;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setBadgeOption(int badgeOption) {
        this.badgeOption = badgeOption;
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }

    public void setShowIcon(int showIcon) {
        this.showIcon = showIcon;
    }

    public void setLockScreen(int lockScreen) {
        this.lockScreen = lockScreen;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setFold(int fold) {
        this.fold = fold;
    }

    public void setSupportNumberBadge(int supportNumberBadge) {
        this.supportNumberBadge = supportNumberBadge;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Gives the text of toJson, so only the identity fields, uid and importance appear.
     */
    public String toJsonString() {
        JSONObject jsonObject = toJson();
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * putOpt leaves out null values, so an unset groupId or channelName drops its key; uid goes
     * out as a number while importance goes out as text. An exception ends the writes, and the
     * partial object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", getUid());
            json.putOpt("package", getPackageName());
            json.putOpt("groupID", getGroupId());
            json.putOpt("groupName", getGroupName());
            json.putOpt("channelID", getChannelId());
            json.putOpt("channelName", getChannelName());
            json.putOpt("importance", String.valueOf(getImportance()));
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Writes every field fromJson reads, all as text, so fromJson(toFullJson()) restores them;
     * channelId appears under both "channelID" and "channel".
     */
    public JSONObject toFullJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("package", packageName);
            json.putOpt("groupID", groupId);
            json.putOpt("groupName", groupName);
            json.putOpt("channelID", channelId);
            json.putOpt("channelName", channelName);
            json.putOpt("importance", String.valueOf(importance));
            json.putOpt("channel", channelId);
            json.putOpt("state", String.valueOf(state));
            json.putOpt("badge_option", String.valueOf(badgeOption));
            json.putOpt("banner", String.valueOf(banner));
            json.putOpt("lock_screen", String.valueOf(lockScreen));
            json.putOpt("support_number_badge", String.valueOf(supportNumberBadge));
            json.putOpt("sound", String.valueOf(sound));
            json.putOpt("vibrate", String.valueOf(vibrate));
            json.putOpt("light", String.valueOf(light));
            json.putOpt("priority", String.valueOf(priority));
            json.putOpt("fold", String.valueOf(fold));
            json.putOpt("show_icon", String.valueOf(showIcon));
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Display options only, keyed by "channel"; it has no "importance", so fromJson cannot parse
     * this form.
     */
    public JSONObject toChannelJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("channel", channelId);
            json.putOpt("state", String.valueOf(state));
            json.putOpt("badge_option", String.valueOf(badgeOption));
            json.putOpt("banner", String.valueOf(banner));
            json.putOpt("lock_screen", String.valueOf(lockScreen));
            json.putOpt("support_number_badge", String.valueOf(supportNumberBadge));
            json.putOpt("sound", String.valueOf(sound));
            json.putOpt("vibrate", String.valueOf(vibrate));
            json.putOpt("light", String.valueOf(light));
            json.putOpt("priority", String.valueOf(priority));
            json.putOpt("fold", String.valueOf(fold));
            json.putOpt("show_icon", String.valueOf(showIcon));
        } catch (Exception ignored) {
        }
        return json;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getImportance() {
        return importance;
    }

    public int getLight() {
        return light;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    public int getBadgeOption() {
        return badgeOption;
    }

    public int getBanner() {
        return banner;
    }

    public int getShowIcon() {
        return showIcon;
    }

    public int getLockScreen() {
        return lockScreen;
    }

    public int getSound() {
        return sound;
    }

    public int getFold() {
        return fold;
    }

    public int getSupportNumberBadge() {
        return supportNumberBadge;
    }

    public int getUid() {
        return uid;
    }

    public int getVibrate() {
        return vibrate;
    }

    public boolean isOverridable() {
        return overridable;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setOverridable(boolean overridable) {
        this.overridable = overridable;
    }
}
