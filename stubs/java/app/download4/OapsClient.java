// Stand-in for the app store's OAPS SDK download client (outside code; the store is another app).
// Nothing is downloaded: a download or pause sets the app's state in the SDK's download store
// (DownloadTimeoutManager), a removal drops it, and the store tells the registered listeners.
// The client supports downloads once it is set up with a key and a secret.
package app.download4;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.market.external.download.api.ZendaLioStatus;

import app.data.DownloadTimeoutManager;

public class OapsClient {
    private Context context;
    private DownloadConfig config;
    private String userId;

    public static class SingletonHolder {
        private static final OapsClient INSTANCE = new OapsClient();

        public static OapsClient getInstance() {
            return INSTANCE;
        }
    }

    public OapsClient init(Context context, DownloadConfig config) {
        this.context = context;
        this.config = config;
        return this;
    }

    public boolean isSupported() {
        return context != null && config != null && !TextUtils.isEmpty(config.getKey())
                && !TextUtils.isEmpty(config.getSecret());
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void registerInterceptor(BaseDownloadListener listener) {
        DownloadTimeoutManager.getInstance().registerListener(listener);
    }

    public void download(DownloadRequest request) {
        setStatus(request.getPkgName(), ZendaLioStatus.STARTED);
    }

    public void pause(String pkgName) {
        setStatus(pkgName, ZendaLioStatus.PAUSED);
    }

    public void remove(String pkgName) {
        DownloadTimeoutManager.getInstance().removeItem(pkgName);
    }

    private void setStatus(String pkgName, ZendaLioStatus status) {
        DownloadInfo old = DownloadTimeoutManager.getInstance().getItem(pkgName);
        DownloadTimeoutManager.getInstance().replaceItem(pkgName, new DownloadInfo(pkgName, status.index(),
                old == null ? 0 : old.getPercent(), old == null ? 0 : old.getTotalLength(), 0, 0));
    }
}
