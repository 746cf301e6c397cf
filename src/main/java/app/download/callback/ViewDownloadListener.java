/*
 * Binds ViewItemCallback to a plain View, a String key and a nullable ZendaLioInfo, and leaves
 * onEvent for subclasses to implement.
 */
package app.download.callback;

import android.view.View;

import com.heytap.market.external.download.api.ZendaLioInfo;

import androidx.annotation.Nullable;

public abstract class ViewDownloadListener implements ViewItemCallback<View, String, ZendaLioInfo> {
    @Override
    public abstract void onEvent(View view, String key, @Nullable ZendaLioInfo info);
}
