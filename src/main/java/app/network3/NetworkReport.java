/*
 * Collects the probe results of one network check under a reason string, along with the target
 * host, URL, IP/port pairs and optional network details. Results arrive through accept, addReport
 * or addReports into a copy-on-write list. toJson and getReportText read that list in insertion
 * order, plus whatever host and detail data the constructor, setIpInfo or setDetail set. The flags
 * are only stored and do not appear in the output.
 */
package app.network3;

import android.util.Pair;

import com.heytap.welsaria.ip.model.IPItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alletec.NetworkInfo2;
import net.alletec.ProbeResult;

import org.json.JSONArray;
import org.json.JSONObject;

import util.functional.Consumer2;

public class NetworkReport implements Consumer2<ProbeResult<String>> {

    public final String reason;

    public String ipHost;
    public String ipUrl;
    public List<Pair<String, Integer>> ipPorts;
    public NetworkInfo2 detailInfo;

    /**
     * Copy-on-write, so adding from other threads while toJson or getReportText iterate never
     * throws; each loop sees a snapshot.
     */
    public final List<ProbeResult<?>> reports = new CopyOnWriteArrayList<>();

    public boolean dnsFlag;
    /**
     * TCP and UDP start enabled and dnsFlag starts false until setFlags runs.
     */
    public boolean tcpEnabled = true;
    public boolean udpEnabled = true;

    public NetworkReport(String reason, String ipHost, String ipUrl, List<Pair<String, Integer>> ipPorts) {
        this.reason = reason;
        this.ipHost = ipHost;
        this.ipUrl = ipUrl;
        this.ipPorts = ipPorts;
    }

    public NetworkReport(String reason) {
        this.reason = reason;
    }

    @Override
    public void accept(ProbeResult<String> stringProbeResult) {
        addReport(stringProbeResult);
    }

    public <T> void addReport(ProbeResult<T> report) {
        reports.add(report);
    }

    public <T> void addReports(List<ProbeResult<T>> reports) {
        this.reports.addAll(reports);
    }

    public void setFlags(boolean dnsFlag, boolean tcpEnabled, boolean udpEnabled) {
        this.dnsFlag = dnsFlag;
        this.tcpEnabled = tcpEnabled;
        this.udpEnabled = udpEnabled;
    }

    /**
     * In org.json, putting a null value removes the key, so a null ipHost or ipUrl is left out. If
     * any put throws, the partly built object is returned without indentation.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reason", reason);
            if (detailInfo != null) {
                jsonObject.put("detail", detailInfo.toJson());
            }
            jsonObject.put("ipHost", ipHost);
            jsonObject.put("ipUrl", ipUrl);
            if (ipPorts != null) {
                JSONArray ps = new JSONArray();
                for (Pair<String, Integer> pair : ipPorts) {
                    JSONObject ip = new JSONObject();
                    ip.put("ip", pair.first);
                    ip.put("port", pair.second);
                    ps.put(ip);
                }
                jsonObject.put("ipPorts", ps);
            }
            JSONArray jsonArray = new JSONArray();
            for (ProbeResult<?> report : reports) {
                JSONObject jo = new JSONObject();
                jo.put("type", report.source);
                jo.put("rtt", report.rttMillis);
                jo.put("query", report.query);
                jo.put("result", report.result);
                jsonArray.put(jo);
            }
            jsonObject.put("reports", jsonArray);
            final int indentSpaces = 2;
            return jsonObject.toString(indentSpaces);
        } catch (Throwable ignore) {
            // Ignore
        }
        return jsonObject.toString();
    }

    public List<ProbeResult<?>> getReports() {
        return reports;
    }

    public String getReportText() {
        StringBuilder sb = new StringBuilder();
        for (ProbeResult<?> report : reports) {
            // One line per result from its toString; no results gives an empty string.
            sb.append(report.toString()).append("\n");
        }
        return sb.toString();
    }

    public String toJsonString() {
        return toJson();
    }

    /**
     * Host and URL are overwritten but pairs are appended, so two calls with the same items list
     * each pair twice; null or empty items leave ipPorts as it was.
     */
    public void setIpInfo(String pilotHost, String urlBuilder, List<IPItem> items) {
        this.ipHost = pilotHost;
        this.ipUrl = urlBuilder;

        if (items != null && !items.isEmpty()) {
            if (ipPorts == null) {
                ipPorts = new CopyOnWriteArrayList<>();
            }
            for (IPItem item : items) {
                ipPorts.add(new Pair<>(item.getIp(), item.getPort()));
            }
        }
    }

    public void setDetail(NetworkInfo2 networkInfo) {
        this.detailInfo = networkInfo;
    }
}
