/*
 * Adapts download-status callbacks into view updates: each update for a package is handed to the
 * bound DownloadClientBinder's notifyChangeAsync.
 */
package app.download5;

import com.heytap.market.external.download.api.ZendaLioInfo;

import app.download.callback.DownloadListener;

/**
 * 客户端下载监听，用于接收下载状态变化回调，分发给下载客户端按钮
 */
public final class ClientObserver implements DownloadListener {
    /**
     * 下载按钮客户端绑定对象
     */
    public final DownloadClientBinder binder;

    /**
     * 构造方法
     *
     * @param binder 下载按钮客户端绑定对象
     */
    public ClientObserver(DownloadClientBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onDownloadUpdate(String packageName, ZendaLioInfo info, boolean known) {
        // The known flag is dropped here; only the package name and info reach the binder.
        binder.notifyChangeAsync(packageName, info);
    }
}
