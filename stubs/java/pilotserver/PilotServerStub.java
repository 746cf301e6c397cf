// Stand-in for the channel server (the pilot server's /v1/connect/channel), which can't be had. It
// listens on loopback and answers the channel check that ChannelChecker sends (mcs_version,
// client_id and device_id in the query) with the channel id set for the device and the check
// interval in seconds; a check that names no device gets a non-zero code.
package pilotserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PilotServerStub implements Closeable {
    private final HttpServer server;
    private final Map<String, Integer> channels = new ConcurrentHashMap<>();
    /** The device ids of the checks asked so far. */
    public final List<String> checks = new CopyOnWriteArrayList<>();
    public volatile long ttlSeconds = 86400;

    public PilotServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/connect/channel", exchange -> {
            String deviceId = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("device_id=")) {
                    deviceId = URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8);
                }
            }
            checks.add(deviceId);
            byte[] body;
            try {
                body = (deviceId.isEmpty() ? new JSONObject().put("code", 400).put("msg", "no device_id")
                        : new JSONObject().put("code", 0).put("data", new JSONObject()
                        .put("channelId", channels.getOrDefault(deviceId, 0)).put("ttl", ttlSeconds)))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Sets the channel the device is to use: 0 TaldaLor's, 1 the push channel. */
    public void setChannel(String deviceId, int channelId) {
        channels.put(deviceId, channelId);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
