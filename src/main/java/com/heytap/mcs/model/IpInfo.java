/*
 * Holds one server address record (ip, port, timeout, weight, operator name and creation time) and
 * converts it to and from text. toString writes all six fields comma-separated and toCsv writes
 * the first five. parse reads either form, filling createTime with the current time when the sixth
 * field is absent. toJson writes five fields without createTime, and parseJson reads back ip,
 * port, timeout and operatorName, resetting weight to the default. Both parsers return null rather
 * than throwing when the input is missing or malformed.
 */
package com.heytap.mcs.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.utils.PackageUtil;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class IpInfo implements Serializable {

    /**
     * Equals 3600. It is also the fallback text that parseJson uses when timeout is absent.
     */
    public static final long DEFAULT_TIMEOUT = 1 * 60 * 60;
    public static final int DEFAULT_WEIGHT = 1;
    /**
     * Used whenever a port is missing or zero.
     */
    public static final int DEFAULT_PORT = 80;

    private static final String KEY_IP = "ip";
    private static final String KEY_PORT = "port";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_OPERATOR_NAME = "operatorName";

    @SerializedName(KEY_IP)
    private String ip;

    @SerializedName(KEY_PORT)
    private int port = DEFAULT_PORT;

    @SerializedName(KEY_OPERATOR_NAME)
    private String operatorName = "";

    @SerializedName(KEY_TIMEOUT)
    private long timeout = DEFAULT_TIMEOUT;

    private int weight = DEFAULT_WEIGHT;

    /**
     * Set when the object is built, so parsed records carry the parse time unless parse finds a
     * sixth field.
     */
    private long createTime = System.currentTimeMillis();

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Zero is treated as unset and becomes 80, so a record never holds port 0; negative values
        // pass through unchanged.
        if (port == 0) {
            port = DEFAULT_PORT;
        }
        this.port = port;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Writes six fields with createTime last, which is the layout parse needs to keep the
        // creation time on a round trip.
        return ip + "," + port + "," + timeout + ","
                + weight + "," + operatorName + "," + createTime;
    }

    public String toAddress() {
        return ip + ":" + port;
    }

    /**
     * Leaves out createTime, so parsing this text stamps the current time instead.
     */
    public String toCsv() {
        return ip + "," + port + "," + timeout + "," + weight
                + "," + operatorName;
    }

    public String toJson() {
        // Strings are quoted, numbers are written bare and createTime is left out.
        return "{\"ip\":\"" + ip + "\","
                + "\"port\":" + port + ","
                + "\"timeout\":" + timeout + ","
                + "\"weight\":" + weight + ","
                + "\"operatorName\":\"" + operatorName + "\"}";
    }

    public static IpInfo parseJson(final JSONObject ipInfoJson) {
        if (ipInfoJson == null) {
            return null;
        }
        try {
            // getString throws when ip is absent; the exception is caught below and the method
            // returns null. The other keys fall back to their defaults.
            String ip = ipInfoJson.getString(KEY_IP);
            int port = ipInfoJson.optInt(KEY_PORT, DEFAULT_PORT);
            // Timeout is read as text and then parsed with Long.parseLong, so both 3600 and "3600"
            // work, while a non-numeric value makes the method return null.
            String timeout = ipInfoJson.optString(KEY_TIMEOUT, String.valueOf(DEFAULT_TIMEOUT));
            String operatorName = ipInfoJson.optString(KEY_OPERATOR_NAME, "");
            IpInfo ipInfo = new IpInfo();
            ipInfo.setIp(ip);
            ipInfo.setPort(port);
            ipInfo.setTimeout(Long.parseLong(timeout));
            ipInfo.setOperatorName(operatorName);
            ipInfo.setWeight(DEFAULT_WEIGHT);
            Logger.i("parseIpInfo2--ipInfo:" + ipInfo.toString());
            return ipInfo;
        } catch (Exception ex) {
            Logger.error("parseIpInfo2--Exception:" + ex.getMessage());
        }
        return null;
    }

    /**
     * Parses "ip,port,timeout,weight,operatorName[,createTime]".
     */
    public static IpInfo parse(final String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Example: "h,443,3600,2,op,12345" gives port 443, timeout 3600, weight 2, operatorName
        // "op" and createTime 12345. Text with fewer than five fields returns null.
        String[] strs = text.trim().split(",");
        if (strs.length < 5) {
            Logger.error("parseIpInfo--length error ! strs:" + Arrays.toString(strs));
            return null;
        }

        try {
            IpInfo ipInfo = new IpInfo();
            ipInfo.setIp(strs[0]);
            ipInfo.setPort(PackageUtil.parseInt(strs[1]));
            ipInfo.setTimeout(PackageUtil.parseLong(strs[2]));
            ipInfo.setWeight(PackageUtil.parseInt(strs[3]));
            ipInfo.setOperatorName(strs[4]);
            // An empty sixth field is treated as absent.
            if (strs.length > 5 && !TextUtils.isEmpty(strs[5])) {
                ipInfo.setCreateTime(PackageUtil.parseLong(strs[5]));
            } else {
                ipInfo.setCreateTime(System.currentTimeMillis());
            }

            Logger.i("parseIpInfo--info:"
                    + ipInfo.toString());
            return ipInfo;
        } catch (Exception ex) {
            Logger.error("parseIpInfo--Exception:" + ex.getMessage());
        }
        return null;
    }
}
