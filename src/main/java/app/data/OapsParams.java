/*
 * Typed view over a request map that reads and writes the scheme, host, path and oaps version
 * entries through ParamBase. Getters turn a missing key into a default: "" for strings and -1 for
 * the version code. Setters return the same wrapper so calls can be chained.
 */
package app.data;

import com.fenrenia.oaps.exception.NotContainsKeyException;

import app.params.ParamBase;

import java.util.Map;

public class OapsParams extends ParamBase {

    public final static String schemeKey = "scheme";

    public final static String hostKey = "host";

    public final static String pathKey = "path";

    public final static String versionNameKey = "oaps_version_name";

    public final static String versionCodeKey = "oaps_version_code";

    public static OapsParams wrap(Map<String, Object> map) {
        // Wraps the given map through the two-argument constructor, whose flag is ignored; both
        // constructors only pass the map to ParamBase.
        return new OapsParams(map, 0);
    }

    public OapsParams(Map<String, Object> map) {
        super(map);
    }

    public final OapsParams setScheme(String scheme) {
        // set returns the ParamBase type, so it is cast back to keep chained calls typed.
        return (OapsParams) set(schemeKey, scheme);
    }

    public final String getScheme() {
        // Only a missing key is caught here; a value of another type still throws
        // ClassCastException.
        try {
            return (String) get(schemeKey);
        } catch (NotContainsKeyException e) {
            return "";
        }
    }

    public final OapsParams setHost(String host) {
        return (OapsParams) set(hostKey, host);
    }

    public final String getHost() {
        try {
            return (String) get(hostKey);
        } catch (NotContainsKeyException e) {
            return "";
        }
    }

    public final OapsParams setPath(String path) {
        return (OapsParams) set(pathKey, path);
    }

    public final String getPath() {
        try {
            return (String) get(pathKey);
        } catch (NotContainsKeyException e) {
            return "";
        }
    }

    public final OapsParams setVersionCode(int versionCode) {
        return (OapsParams) set(versionCodeKey, versionCode);
    }

    public final int getVersionCode() {
        try {
            // The stored value must be an Integer: a Long, as rowToMap produces for integer
            // columns, throws ClassCastException rather than returning -1.
            return (Integer) get(versionCodeKey);
        } catch (NotContainsKeyException e) {
            return -1;
        }
    }

    public final OapsParams setVersionName(String versionName) {
        return (OapsParams) set(versionNameKey, versionName);
    }

    public final String getVersionName() {
        try {
            return (String) get(versionNameKey);
        } catch (NotContainsKeyException e) {
            return "";
        }
    }

    public OapsParams(Map map, int flag) {
        super(map);
    }

    /**
     * CryptoUtil2.isVersionSupported accepts oaps_version_code values from this bound upward.
     */
    public final static int minSupportedVersion = 313;

    public final static int preferredVersion = 316;
}
