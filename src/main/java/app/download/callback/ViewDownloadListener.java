package app.download.callback;

import android.view.View;

import com.heytap.market.external.download.api.ZendaLioInfo;

import compat.annotations.Nullable2;

/**
 * Fixes ViewItemCallback to a View, a String key and download info that may be null.
 */
public abstract class ViewDownloadListener implements ViewItemCallback<View, String, ZendaLioInfo> {
    @Override
    public abstract void onEvent(View view, String key, @Nullable2 ZendaLioInfo info);
}
