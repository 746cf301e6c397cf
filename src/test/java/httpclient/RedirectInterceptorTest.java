package httpclient;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class RedirectInterceptorTest {

    /** A chain of two redirects, the second with a relative Location, ends at the final page. */
    @Test
    public void followsARedirectChainToTheEnd() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/a", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/b");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/b", exchange -> {
            exchange.getResponseHeaders().add("Location", "/c");
            exchange.sendResponseHeaders(303, -1);
            exchange.close();
        });
        server.createContext("/c", exchange -> {
            byte[] body = "done".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().followRedirects(false)
                    .addInterceptor(new RedirectInterceptor()).build();
            try (Response response = client.newCall(new Request.Builder().url(base + "/a").build()).execute()) {
                assertEquals(200, response.code());
                assertEquals("done", response.body().string());
            }
        } finally {
            server.stop(0);
        }
    }
}
