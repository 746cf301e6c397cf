/*
 * Receives download updates for a non-null key, along with an optional ZendaLioInfo and the
 * isAutoDownload flag.
 */
package app.download.callback;

import com.heytap.market.external.download.api.ZendaLioInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DownloadListener {

    void onDownloadUpdate(@NonNull String key,
                          @Nullable ZendaLioInfo info,
                          boolean isAutoDownload);
}
