/*
 * Callback contract for cloud config update checks: implementers give a retry interval and are
 * told of update checks, per-config failures, network changes and successful retries.
 */
package app.cloudconfig2;

import android.content.Context;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;

import java.util.Map;

import androidx.annotation.NonNull;

public interface CloudConfigCallback {

    long getRetryTime();

    void onCheckUpdate(@NonNull CloudConfigCtrl configCtrl,@NonNull Context context,@NonNull Map<String,String> params);

    void onCheckUpdateFailed(@NonNull String  configId);

    void onNetChanged();

    void onRetrySuccess();
}
