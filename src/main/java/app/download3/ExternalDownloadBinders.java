/*
 * Packs a binder into a Bundle under one of two keys and reads it back. There is one wrap and
 * extract pair per key, and a bundle made by one pair is read only by the same pair.
 */
package app.download3;

import android.os.Bundle;
import android.os.IBinder;

public class ExternalDownloadBinders {
    public static final String authority = "com.heytap.market.external.download.provider";
    public static final String batchBinderKey = "batch_download_binder";
    public static final String batchDownloadMethod = "getExternalBatchDownloadService";
    public static final String externalBinderKey = "external_binder";
    public static final String externalDownloadMethod = "getExternalDownloadService";
    public static final String providerUri = "content://com.heytap.market.external.download.provider";

    public static Bundle wrapBatchDownloadBinder(IBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putBinder(batchBinderKey, binder);
        return bundle;
    }

    /**
     * Gives null for a null bundle, and also when the bundle lacks the key.
     */
    public static IBinder extractBatchDownloadBinder(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getBinder(batchBinderKey);
    }

    public static IBinder extractExternalBinder(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getBinder(externalBinderKey);
    }

    public static Bundle wrapExternalBinder(IBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putBinder(externalBinderKey, binder);
        return bundle;
    }
}
