/*
 * Supplies a config update URL and receives the CloudConfigCtrl to bind to.
 */
package cloudconfig.internal;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;

import androidx.annotation.NonNull;

public interface ConfigUpdateListener {
    @NonNull String getConfigUpdateUrl();
    void bindCtrl(@NonNull CloudConfigCtrl ctrl);
}
