package app.params;

import app.data.OapsParams;

import java.util.Map;

/**
 * Writes the caller's identity (app id, app key, channel) into a request map.
 */
public class AppIdInjector extends OapsParams {

    public AppIdInjector(Map map, int flag) {
        super(map, flag);
    }

    public AppIdInjector setAppId(String appId) {
        set("appId", appId);
        return this;
    }

    public AppIdInjector setAppKey(String appKey) {
        set("appKey", appKey);
        return this;
    }

    public AppIdInjector setChannel(String channel) {
        set("channel", channel);
        return this;
    }

    public AppIdInjector setAndroidFlag(String flag) {
        set("android", flag);
        return this;
    }

    /** Keeps the request's path in the map that buildQuery turns into the uri. */
    public AppIdInjector injectAppId(String path) {
        setPath(path);
        return this;
    }
}
