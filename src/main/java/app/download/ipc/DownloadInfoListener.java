/*
 * Callback that receives a package name with its new download info, which may be null.
 */
package app.download.ipc;

import com.heytap.market.external.download.api.ZendaLioInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DownloadInfoListener {
    void onDownloadInfoChanged(@NonNull String pkgName, @Nullable ZendaLioInfo info);
}
