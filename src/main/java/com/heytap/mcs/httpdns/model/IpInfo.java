/*
 * Describes one resolved endpoint: address, port, TTL, weight, operator label and creation
 * timestamp. Instances are built by two parsers, one reading a JSON object and one reading a
 * comma-separated line, and are turned back into text by three writers. toString writes the
 * six-field line that parse(String) reads, timestamp included, while toSplitString leaves the
 * timestamp out, so reparsing its output stamps the current time. toJsonString writes the keys
 * that parse(JSONObject) reads, plus a weight field that this parser ignores.
 */
package com.heytap.mcs.httpdns.model;

import app.util.SystemUtil;

import android.text.TextUtils;

import app.log.McsLog;

import java.io.Serializable;
import java.util.Arrays;

import app.launch.ExceptionLog;

import org.json.JSONObject;

/**
 * @Descri IP   格式：ip,port,ttl,weight,sp
 */
public class IpInfo implements Serializable {

    /**
     * Defaults to 60 * 60 = 3600, which is used when the JSON has no timeout.
     */
    public static final long DEFAULT_TTL = 60 * 60;
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_WEIGHT = 1;
    private String mIP;
    //port:服务器ip和端口
    private int mPort = DEFAULT_HTTP_PORT;
    private String mSp = "";
    private long mTtl = DEFAULT_TTL;
    private int mWeight = DEFAULT_WEIGHT;
    /**
     * Set when the object is constructed, so instances parsed from JSON carry their creation time.
     */
    private long mTimeStamp = System.currentTimeMillis();

    private static final String KYE_IP = "ip";
    private static final String KYE_PORT = "port";
    private static final String KYE_TIMEOUT = "timeout";
    private static final String KYE_OP = "operatorName";

    /**
     * Returns null for a null object or on any exception. ip is required: getString throws when it
     * is missing, and the catch turns that into null. port falls back to 80 and the timeout string
     * to "3600"; a non-numeric timeout makes Long.parseLong throw, which also gives null. weight
     * is always reset to 1.
     */
    public static IpInfo parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            String ip = object.getString(KYE_IP);
            int port = object.optInt(KYE_PORT, DEFAULT_HTTP_PORT);
            String timeout = object.optString(KYE_TIMEOUT, String.valueOf(DEFAULT_TTL));
            String op = object.optString(KYE_OP, "");
            IpInfo ipInfo = new IpInfo();
            ipInfo.setIp(ip);
            ipInfo.setPort(port);
            ipInfo.setTtl(Long.parseLong(timeout));
            ipInfo.setSp(op);
            ipInfo.setWeight(DEFAULT_WEIGHT);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("parseIpInfo2--ipInfo:" + ipInfo.toString());
            }
            return ipInfo;
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("parseIpInfo2--Exception:"));
        }
        return null;
    }


    /**
     * Expects ip,port,ttl,weight,sp with an optional sixth timestamp field; a line with fewer than
     * five fields is logged and returns null. Example: "h,443,600,2,x" gives ip h, port 443, ttl
     * 600, weight 2, sp x and a timestamp of now, while "h,443,600,2,x,5000" keeps timestamp 5000.
     * Any exception during parsing yields null.
     */
    public static IpInfo parse(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        // Java's split drops trailing empty strings, so "h,443,600,2," gives four parts and is
        // rejected. Only the whole line is trimmed; the individual fields are not.
        String[] strings = line.trim().split(",");
        if (strings.length < 5) {
            McsLog.errorWithLineTag("parseIpInfo--length error ! strs:" + Arrays.toString(strings));
            return null;
        }
        try {
            IpInfo ipInfo = new IpInfo();
            ipInfo.setIp(strings[0]);
            ipInfo.setPort(SystemUtil.parseInt(strings[1]));
            ipInfo.setTtl(SystemUtil.parseLong(strings[2]));
            ipInfo.setWeight(SystemUtil.parseInt(strings[3]));
            ipInfo.setSp(strings[4]);
            if (strings.length > 5 && !TextUtils.isEmpty(strings[5])) {
                ipInfo.setTimeStamp(SystemUtil.parseLong(strings[5]));
            } else {
                ipInfo.setTimeStamp(System.currentTimeMillis());
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("parseIpInfo--info:" + ipInfo.toString());
            }
            return ipInfo;
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("parseIpInfo--Exception:"));
        }
        return null;
    }

    /**
     * Trims on read, so padding stored in mIP is removed; null and empty values are returned
     * unchanged.
     */
    public String getIp() {
        if (!TextUtils.isEmpty(mIP)) {
            return mIP.trim();
        }
        return mIP;
    }

    public void setIp(String mIP) {
        this.mIP = mIP;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * A port of 0 becomes 80, the same value as DEFAULT_HTTP_PORT; every other value, negatives
     * included, is stored as given.
     */
    public void setPort(int port) {
        if (port == 0) {
            mPort = 80;
            return;
        }
        mPort = port;
    }

    public long getTtl() {
        return mTtl;
    }

    public void setTtl(long ttl) {
        this.mTtl = ttl;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public String getSp() {
        return mSp;
    }

    public void setSp(String sp) {
        this.mSp = sp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public String toSplitString() {
        return mIP + "," + mPort + "," + mTtl + "," + mWeight + "," + mSp;
    }

    public String toJsonString() {
        StringBuilder encodeBuff = new StringBuilder();
        encodeBuff.append("{\"" + KYE_IP + "\"")
                .append(":")
                .append("\"" + mIP + "\"")
                .append(",")
                .append("\"" + KYE_PORT + "\"")
                .append(":")
                .append(mPort)
                .append(",")
                .append("\"" + KYE_TIMEOUT + "\"")
                .append(":")
                .append(mTtl)
                .append(",")
                .append("\"weight\"")
                .append(":")
                .append(mWeight)
                .append(",")
                .append("\"" + KYE_OP + "\"")
                .append(":")
                .append("\"")
                .append(mSp)
                .append("\"")
                .append("}");
        return encodeBuff.toString();
    }

    @Override
    public String toString() {
        return mIP + "," + mPort + "," + mTtl + "," + mWeight + "," + mSp + "," + mTimeStamp;
    }

    public String toLogString() {
        return mIP + ":" + mPort;
    }
}
