/*
 * String constants for download configuration and component names, such as config, observer,
 * storage, thread pool and remote entries. Each is a compile-time constant, so callers that
 * reference one share a single spelling, and the value is inlined into their code.
 */
package app.download;

public class DownloadKeys {
    public static final String BATCH_DOWNLOAD_CONFIG_KEY = "BatchDownloadConfig";
    public static final String CALL_API_KEY = "call_api";
    public static final String CHECK_CTA_KEY = "check_cta";
    public static final String DOWNLOAD_CONFIG_KEY = "downloadConfig";
    public static final String OBSERVER_AIDL_KEY = "observer_aidl";
    public static final String OBSERVER_KEY = "observer";
    public static final String OBSERVER_OAPS_KEY = "observer_oaps";
    public static final String OPERATOR_KEY = "operator";
    public static final String PROVIDER_KEY = "provider";
    public static final String QUERY_KEY = "query";
    public static final String REMOTE_KEY = "remote";
    public static final String STORAGE_KEY = "storage";
    public static final String SUPPORT_INCREMENTAL_KEY = "supportIncremental";
    public static final String THREAD_POOL_KEY = "threadPool";
    public static final String WEAK_KEY = "weak";
}
