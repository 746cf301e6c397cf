package app.params;

import app.data.ParamKeys;

import java.util.Map;

/**
 * The detail page request: which app, whether to install at once, and the page it comes from.
 */
public class CommonParams extends ParamBase {

    public CommonParams(Map map, int flag) {
        super(map);
    }

    public long getAppId() {
        return getLong(ParamKeys.ID, -1);
    }

    public String getPackageName() {
        return getString(ParamKeys.PACKAGE);
    }

    /** Only "1" asks for the install to start at once. */
    public boolean isInstallNow() {
        return "1".equals(getString(ParamKeys.DLD));
    }

    public String getProxyFlag() {
        return getString("proxy");
    }

    public String getPageCode() {
        return getString(ParamKeys.PAGE);
    }
}
