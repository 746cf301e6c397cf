/*
 * Exposes two view id resources as fields so they can serve as keys for keyed view tags, as in
 * ViewTags.
 */
package app.download.ipc;

import com.heytap.mcs.R;

/**
 * 用作View tag键的资源Id。
 */
public final class ResourceIds {

    public static final class Id {

        public static int external_download_client_bind_observer = R.id.external_download_client_bind_observer;
        public static int external_download_client_bind_key = R.id.external_download_client_bind_key;
    }
}
