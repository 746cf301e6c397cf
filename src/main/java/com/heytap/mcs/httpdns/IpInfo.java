/*
 * Holds one resolved address record (IP, port, timeout, weight, operator name and timestamp) and
 * converts it to and from text. `parse` reads a comma-separated line, and `fromJson` reads a JSON
 * object. `toString`, `toCsvString` and `toJsonString` write the record back out. `toString`
 * writes the six fields in the same order that `parse` reads them, so its output parses back into
 * an equal record. `toCsvString` drops the timestamp, so parsing it stamps the current time
 * instead.
 */
package com.heytap.mcs.httpdns;

import android.text.TextUtils;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.utils.DeviceUtil;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class IpInfo implements Serializable {
    public static final int DEFAULT_PORT = 80;
    public static final long DEFAULT_TIMEOUT = 3600L;
    public static final int DEFAULT_WEIGHT = 1;
    private static final String KEY_IP = "ip";
    private static final String KEY_PORT = "port";
    private static final String KEY_OPERATOR_NAME = "operatorName";
    private static final String KEY_TIMEOUT = "timeout";
    private String ip;
    private int port = DEFAULT_PORT;
    private String operatorName = "";
    private long timeout = DEFAULT_TIMEOUT;
    private int weight = DEFAULT_WEIGHT;
    /**
     * Milliseconds since the epoch, set when the object is created unless a parser overrides it.
     */
    private long timestamp = System.currentTimeMillis();

    public IpInfo() {
    }

    public static IpInfo parse(String ipInfo) {
        if (TextUtils.isEmpty(ipInfo)) {
            return null;
        }
        IpInfo info = null;
        String[] strs = ipInfo.trim().split(",");
        // With fewer than five fields the record cannot be filled, so null is returned instead of
        // a partial object.
        if (strs.length < 5) {
            Logger.d("parseIpInfo--length error ! strs:" + Arrays.toString(strs));
            return null;
        }

        try {
            info = new IpInfo();
            info.setIp(strs[0]);
            info.setPort(DeviceUtil.parseInt(strs[1]));
            info.setTimeout(DeviceUtil.parseLong(strs[2]));
            info.setWeight(DeviceUtil.parseInt(strs[3]));
            info.setOperatorName(strs[4]);
            // The sixth field is optional, and when it is missing or empty the current time is
            // used.
            if (strs.length > 5 && !TextUtils.isEmpty(strs[5])) {
                info.setTimestamp(DeviceUtil.parseLong(strs[5]));
            } else {
                info.setTimestamp(System.currentTimeMillis());
            }
            Logger.i("parseIpInfo--info:" + info.toString());
            return info;
        } catch (Exception e) {
            Logger.d("parseIpInfo--Exception:" + e.getMessage());
            return null;
        }
    }

    public static IpInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        IpInfo info = null;
        try {
            // `getString` throws when "ip" is absent, and the catch below turns that into null,
            // while `optInt` falls back to port 80.
            String ip = jsonObject.getString(KEY_IP);
            int port = jsonObject.optInt(KEY_PORT, DEFAULT_PORT);
            // Timeout is read as text and parsed below, so a non-numeric value throws and the
            // method returns null.
            String timeout1 = jsonObject.optString(KEY_TIMEOUT, String.valueOf(DEFAULT_TIMEOUT));
            String operatorName1 = jsonObject.optString(KEY_OPERATOR_NAME, "");

            info = new IpInfo();
            info.setIp(ip);
            info.setPort(port);
            info.setTimeout(Long.parseLong(timeout1));
            info.setOperatorName(operatorName1);
            // JSON input carries no weight here, so every JSON-built record gets the default
            // weight of 1.
            info.setWeight(DEFAULT_WEIGHT);
            Logger.i("parseIpInfo2--ipInfo:" + info.toString());
            return info;
        } catch (Exception e) {
            Logger.d("parseIpInfo2--Exception:" + e.getMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        return this.ip + "," + this.port + "," + this.timeout + "," + this.weight + "," + this.operatorName + "," + this.timestamp;
    }

    public String getIp() {
        return this.ip;
    }

    public int getPort() {
        return this.port;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        // A port of 0 is treated as unset and becomes 80, so parsing "ip,0,..." yields port 80.
        if (port == 0) {
            this.port = DEFAULT_PORT;
        } else {
            this.port = port;
        }
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String toJsonString() {
        // Omits the timestamp, so `fromJson` on this output stamps the creation time.
        return "{\"ip\":\"" + ip + "\",\"port\":" + port + ",\"timeout\":" + timeout + ",\"weight\":" + weight + ",\"operatorName\":\"" + operatorName + "\"}";
    }

    /**
     * 返回ip:port格式的ip地址
     *
     * @return ip:port格式的ip地址
     */
    public String getAddress() {
        return this.ip + ":" + this.port;
    }

    // 返回以,分割的数据
    public String toCsvString() {
        return ip + "," + port + "," + timeout + "," + weight + "," + operatorName;
    }
}
