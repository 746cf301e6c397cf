/*
 * Persists whether instant download is supported as one of the strings "true", "false" or
 * "unknown", in an MMKV-backed store named instant.download.result and reached through one static
 * Holder instance. The value reads "unknown" until setSupported writes it and commits. isSupported
 * is true only for "true", so an unset store counts as unsupported, and shouldSkipDownload then
 * skips every download.
 */
package download;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class InstantDownloadResult extends MmkvWrapper {
    public static final String KEY_SUPPORT = "key_instant_download_support";
    public static final String PREFS_NAME = "instant.download.result";
    public static final String VALUE_FALSE = "false";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_UNKNOWN = "unknown";

    public static class Holder {
        public static InstantDownloadResult INSTANCE = new InstantDownloadResult();
    }

    /**
     * The marker argument is ignored.
     */
    public InstantDownloadResult(DefaultConstructorMarker marker) {
        this();
    }

    public static InstantDownloadResult getInstance() {
        return Holder.INSTANCE;
    }

    public String getSupportState() {
        return this.mKV.getString(KEY_SUPPORT, VALUE_UNKNOWN);
    }

    public boolean isSupported() {
        return getSupportState().equals(VALUE_TRUE);
    }

    public void setSupported(boolean supported) {
        this.mKV.putString(KEY_SUPPORT, supported ? VALUE_TRUE : VALUE_FALSE).commit();
    }

    public InstantDownloadResult() {
        super(PREFS_NAME, 2);
    }
}
