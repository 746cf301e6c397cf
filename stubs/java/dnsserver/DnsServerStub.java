// Stand-in for the push HTTP DNS server (GET /getdns/v1), which can't be had. It listens on
// loopback, keeps the query parameters of each request, and answers with its table of host ->
// addresses as one JSON object: each host maps to an array of {"ip", "port", "timeout" (seconds),
// "operatorName"}, the form HttpDnsIpPicker.parseResult reads.
package dnsserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DnsServerStub implements Closeable {
    private final HttpServer server;
    private final JSONObject table = new JSONObject();
    /** The query parameters of the requests asked so far. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public DnsServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getdns/v1", exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            requests.add(params);
            byte[] body;
            synchronized (table) {
                body = table.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Adds an address of the host to the answer. */
    public void put(String host, String ip, int port) {
        synchronized (table) {
            try {
                JSONArray addresses = table.optJSONArray(host);
                table.put(host, (addresses == null ? new JSONArray() : addresses).put(new JSONObject()
                        .put("ip", ip).put("port", port).put("timeout", 3600).put("operatorName", "")));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
