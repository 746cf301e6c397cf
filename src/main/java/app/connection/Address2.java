/*
 * Wraps one server endpoint, an IPItem, together with the connection attached to it and two
 * counters for primary and secondary channel outcomes. Host, port and protocol are read straight
 * from the IPItem. Equality and hash code come only from that item, so two wrappers of equal items
 * match in sets and maps whatever their counters or connection.
 */
package app.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;
import app.network2.NetworkInfo2;

/**
 * 连接地址封装类
 */
public class Address2 {
    public static final String TAG = "Address";

    /**
     * Identity of the address; it is never reassigned, so the hash code stays stable while the
     * object sits in a hash collection.
     */
    public final IPItem source;
    public int primaryCount = 0;
    public int secondaryCount = 0;
    /**
     * Null until setConnection is called; toString then prints "null" for it.
     */
    public NetworkInfo2 connection;

    public Address2(@NonNull IPItem source) {
        this.source = source;
    }

    public NetworkInfo2 getConnection() {
        return connection;
    }

    public void setConnection(NetworkInfo2 conn) {
        this.connection = conn;
    }

    public IPItem getSource() {
        return source;
    }

    /**
     * 主通道计数加一；成功时清零备用通道计数，否则减半
     */
    public void recordPrimary(boolean success) {
        // Example: primary 3 and secondary 5; a failure gives primary 4 and secondary 2 (integer
        // halving), while a success gives primary 4 and secondary 0.
        primaryCount += 1;
        if (success) {
            secondaryCount = 0;
        } else {
            secondaryCount /= 2;
        }
    }

    /**
     * 备用通道计数加一；成功时清零主通道计数，否则减半
     */
    public void recordSecondary(boolean success) {
        // Same as recordPrimary with the two counters swapped.
        secondaryCount += 1;
        if (success) {
            primaryCount = 0;
        } else {
            primaryCount /= 2;
        }
    }

    public void reset() {
    }

    public String getHost() {
        return source.getIp();
    }

    public int getPort() {
        return source.getPort();
    }

    public IPSourceType getProtocol() {
        return source.getType();
    }

    public String getAddressText() {
        return getHost() + ":" + getPort();
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Address2)) {
            return false;
        } else {
            Address2 that = (Address2) o;
            // Only the IPItem is compared, which keeps equals consistent with hashCode.
            return source.equals(that.source);
        }
    }

    @Override
    public String toString() {
        return "Address{" + getAddressText() + ", " + connection + "}";
    }
}
