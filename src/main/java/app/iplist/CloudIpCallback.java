/*
 * Receives the cloud pilot IP entity and, when it is non-null, stores it through the singleton
 * IpManager's applyPilotIpList, which feeds the pilot source that queryIpList reads. Failures are
 * caught and logged.
 */
package app.iplist;

import com.heytap.onepush.config.ip.WelsaRiaPilotIpEntity;

import app.log3.Logger2;

import tangram.cloudconfig.ConfigCallback;

public class CloudIpCallback implements ConfigCallback<WelsaRiaPilotIpEntity> {
    public CloudIpCallback() {}

    @Override
    public void callback(WelsaRiaPilotIpEntity result) {
        if (result != null) {
            try {
                Logger2.verboseWithTag("IPManager", "update cloud iplist: " + result);
                IpManager.Holder.getInstance().applyPilotIpList(result);
            } catch (Throwable e) {
                Logger2.errorWithTagAndCausePlain("IPManager", "Error parsing IP list", e);
            }

        }
    }

    /**
     * The int argument is ignored, so this behaves like the no-argument constructor.
     */
    public CloudIpCallback(int i) {}
}
