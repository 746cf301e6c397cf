/*
 * Relays each download progress update received through DownloadListener to
 * InstantDownloadManager.dispatchDownloadInfo, passing the package, info and fromStart flag
 * unchanged.
 */
package download;

import app.download.callback.DownloadListener;
import com.heytap.market.external.download.api.ZendaLioInfo;

public final class DownloadInfoListener implements DownloadListener {
    public DownloadInfoListener() {
    }

    @Override
    public final void onDownloadUpdate(String pkg, ZendaLioInfo zendaLioInfo, boolean fromStart) {
        InstantDownloadManager.dispatchDownloadInfo(pkg, zendaLioInfo, fromStart);
    }

    public DownloadInfoListener(int i) {
    }
}
