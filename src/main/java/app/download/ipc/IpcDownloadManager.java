/*
 * Asynchronous download API in which start, update, install, cancel and delete take a request or
 * package name, and results come back through Callback2 instead of return values. isReady,
 * isRunning and getVersion are marked WorkerThread because implementations may block while
 * answering.
 */
package app.download.ipc;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;

import app.download.callback.Callback2;
import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.download.result.Result2;

import java.util.List;
import java.util.Map;

public interface IpcDownloadManager {

    @WorkerThread
    public boolean isReady();

    public void startDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback);

    public void updateDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback);

    public void cancelDownload(@NonNull String pkgName);

    @WorkerThread
    public void getVersion(@Nullable Callback2<Result2<Integer>> callback);

    public void getDownloadInfo(@NonNull String pkgName, @NonNull Callback2<ZendaLioInfo> callback);

    /**
     * pkgNames may be null; the callback receives a map keyed by package name.
     */
    public void getDownloadInfos(@Nullable List<String> pkgNames, @NonNull Callback2<Map<String, ZendaLioInfo>> callback);

    public void deleteDownload(@NonNull String pkgName);

    public void installDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback);

    @WorkerThread
    public boolean isRunning();
}
