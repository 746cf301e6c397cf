/*
 * Takes a one-time snapshot of the current network in its constructor: NetworkUtil.getNetworkType
 * picks the branch, which sets a numeric code and a detail (cleaned SSID, SIM operator or the enum
 * name), and id joins the type's id and that detail. Equality and hashing use only id, so two
 * snapshots on the same type and SSID or operator compare equal.
 */
package app.network2;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.welsaria.common.network.NetworkType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Network information snapshot.
 * <p>
 * Captures the current network state including type, identifier,
 * and detail string. Supports equality comparison by ID.
 *
 */
public class NetworkInfo2 {

    public final NetworkType type;
    /**
     * Type:
     * - WiFi:        1
     * - Mobile:      2
     * - Other:       3
     * - otherwise:  -1
     */
    public final int typeCode;
    public final String id;
    public final String detail;

    public NetworkInfo2(Context context) {
        NetworkType type = NetworkUtil.getNetworkType(context);
        String detail;
        int typeCode;
        switch (type) {
            case WIFI:
                detail = sanitizeSsid(NetworkUtil.getWifiSsid(context));
                typeCode = 1;
                break;
            case MOBILE:
                // May be null, which turns into the text "null" in id.
                detail = CarrierUtil.getMobileCarrierCode(context);
                typeCode = 2;
                break;
            case OTHER:
                detail = type.name();
                typeCode = 3;
                break;
            case UNKNOWN:
            default:
                detail = type.name();
                typeCode = -1;
                break;
        }
        // E.g. Wi-Fi with SSID "\"Home\"" gives detail Home and id made of WIFI's id followed by
        // "_Home".
        String id = type.id + "_" + detail;
        this.type = type;
        this.typeCode = typeCode;
        this.id = id;
        this.detail = detail;
    }

    public static NetworkInfo2 create(Context context) {
        return new NetworkInfo2(context);
    }

    /**
     * Sanitizes SSID by removing quotes.
     *
     * @param ssid Raw SSID
     * @return Cleaned SSID
     */
    public static String sanitizeSsid(@Nullable String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        // Strips every double quote, not only the surrounding pair.
        String sanitized = ssid.replaceAll("\"", "");
        // The placeholder is compared after quote removal, so it maps to empty as well.
        if (TextUtils.equals("<unknown ssid>", sanitized)) {
            return "";
        }
        return sanitized;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkInfo2 that = (NetworkInfo2) o;

        return TextUtils.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id.
        return id != null ? id.hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "NetworkInfo{id=" + id + '}';
    }

}
