/*
 * Declares the operations of a download client: binding views and status listeners, querying
 * download info for one or many packages, and enqueuing, pausing or cancelling downloads. Results
 * come back through callbacks or listeners rather than return values, except for the deprecated
 * isSupported and isLoggedIn checks.
 */
package zendalio;

import android.view.View;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;

import app.download.callback.Callback2;
import app.download.callback.DownloadListener;
import app.download.callback.StatusListener;
import app.download.callback.ViewDownloadListener;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.result.Result2;

import java.util.List;
import java.util.Map;

public interface ZendaLioService {

    /**
     * 关联 View
     */
    void attachView(@NonNull View view);

    void bindView(@NonNull View view, @NonNull String pkg, @NonNull ViewDownloadListener statusListener);

    void registerListener(@NonNull StatusListener statusListener);

    @Deprecated
    void getVersionCode(@Nullable Callback2<Result2<Integer>> result2Callback);

    @Deprecated
    boolean isSupported();

    void queryDownloadInfo(@NonNull String pkg, @NonNull Callback2<ZendaLioInfo> zendaLioInfoCallback);

    /**
     * pkgs may be null here, unlike the single-package query, and the answer arrives as one map.
     */
    void queryDownloadInfos(@Nullable List<String> pkgs, @NonNull Callback2<Map<String, ZendaLioInfo>> callback);

    /**
     * Pause and cancel by id require a listener, while cancelDownload by request takes a nullable
     * callback.
     */
    void pauseDownload(@NonNull String id, @NonNull DownloadListener downloadListener);

    void cancelDownloadById(@NonNull String id, @NonNull DownloadListener downloadListener);

    void enqueueDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> downloader);

    /**
     * Same arguments as enqueueDownload plus an extras map that must not be null;
     * enqueueWithParams has the same signature.
     */
    void enqueueWithExtras(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback, @NonNull Map<String, String> extras);

    void enqueueWithParams(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> callback, @NonNull Map<String, String> extras);

    void cancelDownload(@NonNull ZendaLioRequest request, @Nullable Callback2<Result2<Void>> downloader);

    @Deprecated
    boolean isLoggedIn();

}
