// Stand-in for the log upload server, which can't be had. It listens on loopback, takes the zip
// that HLog's UploadManager posts and keeps the names of the files inside it.
package logserver;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class LogServerStub implements Closeable {
    private final HttpServer server;
    public final List<String> files = new CopyOnWriteArrayList<>();
    public volatile String business;

    public LogServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            business = exchange.getRequestHeaders().getFirst("business");
            try (ZipInputStream zip = new ZipInputStream(exchange.getRequestBody())) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    files.add(entry.getName());
                }
            }
            byte[] answer = ("{\"files\":" + files.size() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
