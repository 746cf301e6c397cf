package app.download.ipc;

import com.heytap.market.external.download.api.ZendaLioInfo;

import compat.annotations.n0_2;
import compat.annotations.p0_2;

public interface DownloadInfoListener {
    /**
     * info may be null. The same listener goes to both the market and oaps delegates.
     */
    void onDownloadInfoChanged(@n0_2 String pkgName, @p0_2 ZendaLioInfo info);
}
