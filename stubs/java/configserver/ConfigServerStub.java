// Stand-in for the cloud config server, which can't be had. It listens on loopback and answers the
// update checks of TangramConfigCtrl: for each config the client names with a version below the
// one held here, it sends the held version and data.
package configserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigServerStub implements Closeable {
    private final HttpServer server;
    private final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private final Map<String, String> data = new ConcurrentHashMap<>();
    private volatile int productVersion;
    public volatile int requests;

    public ConfigServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer;
            int code = 200;
            try (InputStream in = exchange.getRequestBody()) {
                answer = answer(new JSONObject(read(in))).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                code = 400;
                answer = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            requests++;
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** Holds a new version of a config; json is one object or an array of them. */
    public void publish(String configCode, int version, String json) {
        versions.put(configCode, version);
        data.put(configCode, json);
        productVersion++;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v5/checkUpdate";
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        JSONArray asked = request.getJSONArray("configs");
        JSONArray configs = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject item = asked.getJSONObject(i);
            String code = item.getString("configCode");
            Integer held = versions.get(code);
            if (held != null && held > item.getInt("version")) {
                configs.put(new JSONObject().put("configCode", code).put("version", held)
                        .put("data", data.get(code).trim().startsWith("[") ? new JSONArray(data.get(code)) : new JSONObject(data.get(code))));
            }
        }
        return new JSONObject().put("productVersion", productVersion).put("configs", configs);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
