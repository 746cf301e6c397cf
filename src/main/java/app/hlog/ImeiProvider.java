/*
 * Supplies the IMEI to HLog's Settings by returning HLogManager.getImeiValue(), which yields an
 * empty string.
 */
package app.hlog;

import com.heytap.log.Settings;

public final class ImeiProvider implements Settings.IImeiProvider {
    public ImeiProvider() {
    }

    public ImeiProvider(int i) {
    }

    @Override
    public final String a() {
        return HLogManager.getImeiValue();
    }
}
