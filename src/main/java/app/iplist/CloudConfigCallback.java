/*
 * Receives the cloud key/value configuration list and ignores a null one. Otherwise it hands the
 * list to the singleton IpManager's applyCloudConfig, and any Throwable from logging or applying
 * is caught and logged rather than passed on.
 */
package app.iplist;

import com.heytap.onepush.config.connect.ConfigMapEntity;

import java.util.List;

import app.log3.Logger2;

import tangram.cloudconfig.ConfigCallback;

public class CloudConfigCallback implements ConfigCallback<List<ConfigMapEntity>> {
    public CloudConfigCallback() {}

    @Override
    public void callback(List<ConfigMapEntity> result) {
        if (result == null) {
            return;
        }

        try {
            Logger2.verboseWithTag("IPManager", "update cloudconfig: " + result.toString());
            IpManager.Holder.getInstance().applyCloudConfig(result);
        } catch (Throwable e) {
            Logger2.errorWithTagAndCausePlain("IPManager", "Error update ip config: ", e);
        }
    }

    /**
     * The int argument is ignored, so this behaves like the no-argument constructor.
     */
    public CloudConfigCallback(int i) {}
}
