package market.batch;

import com.heytap.market.external.download.api.batchDownload.AppInfo;
import com.heytap.market.external.download.api.batchDownload.BatchDownloadRequest;

import java.util.List;

import androidx.annotation.NonNull;
import app.download.callback.Callback2;
import app.download.result.Result2;

/**
 * 批量下载接口，定义了批量下载相关的方法。
 */
public interface BatchDownloader {
    /**
     * 判断当前是否支持批量下载。
     *
     * @return 是否支持批量下载
     */
    boolean isAvailable();

    /**
     * 请求批量下载。
     * @see Callback2
     * @see BatchDownloadRequest
     * @see Result2
     *
     * @param request 批量下载请求
     * @param requestCallback 回调函数，用于处理批量下载请求的结果
     */
    void requestBatchDownload(@NonNull BatchDownloadRequest request,
                              @NonNull Callback2<Result2<List<AppInfo>>> requestCallback);
}
