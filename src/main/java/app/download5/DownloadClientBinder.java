/*
 * Binds views to download information keyed by package name and connects them to a per-package
 * download listener that subclasses supply. The base class calls onViewsEmpty and onKeyRemoved,
 * which register and unregister the single observer field. Updates then flow from that observer
 * through ClientObserver into notifyChangeAsync. getIdKey and getListenerKey hand the base class
 * the ResourceIds values it uses as keys.
 */
package app.download5;

import android.view.View;

import com.heytap.market.external.download.api.ZendaLioInfo;

import view.binding.ViewBinder;

import androidx.annotation.NonNull;

import app.download.callback.DownloadListener;

import app.download.ipc.ResourceIds;

/**
 * 下载按钮客户端绑定对象
 */
public abstract class DownloadClientBinder extends ViewBinder<View, String, ZendaLioInfo> {
    /**
     * 绑定键
     */
    private static final String DOWNLOAD_BINDER_KEY = "download";
    /**
     * Created once per binder and passed to both registerObserver and unregisterObserver, so the
     * subclass receives the same instance in both calls.
     */
    public final DownloadListener observer = new ClientObserver(this);

    /**
     * 构造方法
     */
    public DownloadClientBinder() {
        // Every instance passes the same fixed key string to the base constructor.
        super(DOWNLOAD_BINDER_KEY);
    }

    /**
     * 注册监听
     *
     * @param packageName 包名
     * @param observer    监听
     */
    public abstract void registerObserver(@NonNull String packageName, @NonNull DownloadListener observer);

    /**
     * 解除注册监听
     *
     * @param packageName 包名
     * @param observer    监听
     */
    public abstract void unregisterObserver(String packageName, @NonNull DownloadListener observer);

    /**
     * Same path as ClientObserver: the known flag is ignored and the info goes straight to
     * notifyChangeAsync.
     */
    public final void notifyInfo(String packageName, ZendaLioInfo info, boolean known) {
        notifyChangeAsync(packageName, info);
    }

    @Override
    public int getIdKey() {
        return ResourceIds.Id.external_download_client_bind_key;
    }

    @Override
    public int getListenerKey() {
        return ResourceIds.Id.external_download_client_bind_observer;
    }

    /**
     * Registration uses the binder's own observer, so events for this package come back through
     * ClientObserver.
     */
    @Override
    public void onViewsEmpty(@NonNull String packageName) {
        // 添加监听
        registerObserver(packageName, observer);
    }

    /**
     * Unregistering with the same observer instance that was registered keeps the pair consistent
     * for the subclass.
     */
    @Override
    public void onKeyRemoved(@NonNull String packageName) {
        // 移除监听
        unregisterObserver(packageName, observer);
    }
}
