/*
 * Holds two static int identifiers in the nested Ids class, assignable at runtime.
 */
package app.download2;

public final class DownloadResourceIds {

    public static final class Ids {

        public static int external_download_client_bind_key = 2131296513;

        public static int external_download_client_bind_observer = 2131296514;

    }
}
