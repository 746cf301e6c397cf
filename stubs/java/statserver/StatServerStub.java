// Stand-in for the statistics server, which can't be had. It listens on loopback, takes the event
// batches that the track SDK posts on a flush ({"appId", "appKey", "events": [...]}) and keeps
// their events; a body without events is refused.
package statserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatServerStub implements Closeable {
    private final HttpServer server;
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public StatServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                JSONObject batch = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
                JSONArray list = batch.getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.getJSONObject(i));
                }
            } catch (JSONException e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/mcs/dc";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
