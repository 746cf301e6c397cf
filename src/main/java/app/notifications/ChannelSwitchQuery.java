/*
 * Holds an immutable pair of package name and channel ID and turns it into a JSON object for a
 * channel-switch query; a build error is only logged.
 */
package app.notifications;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.McsLog;

/**
 * describe：查询通知通道开关的参数，包含包名和通道ID
 */
public class ChannelSwitchQuery {

    public static final String KEY_PKG = "pkg";
    
    public static final String KEY_CHANNEL_ID = "channelId";

    /**
     * 包名
     */
    public final String pkg;
    /**
     * 通道ID
     */
    public final String channelId;


    public ChannelSwitchQuery(String pkg, String channelId) {
        this.pkg = pkg;
        this.channelId = channelId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves out null values, so a null pkg or channelId omits that key; the
            // literal keys match KEY_PKG and KEY_CHANNEL_ID.
            json.putOpt("pkg", pkg);
            json.putOpt("channelId", channelId);
        } catch (JSONException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("QueryChannelSwitchEntity--toJson " + e);
            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugWithLineTag("QueryChannelSwitchEntity--toJson " + json);
        }
        return json;
    }
}
