package app.download.callback;

import com.heytap.market.external.download.api.ZendaLioInfo;

import compat.annotations.NonNull;
import compat.annotations.Nullable2;

/**
 * Receives download updates per key; info may be null.
 */
public interface DownloadListener {

    void onDownloadUpdate(@NonNull String key,
                          @Nullable2 ZendaLioInfo info,
                          boolean isAutoDownload);
}
