// Stand-in for the push API server (the short connection's HTTPS server), which can't be had. It
// listens on loopback with a certificate made for it for the short connection's host names and
// 127.0.0.1 (where the identity host setting points NetworkHelper), which the device of a test
// trusts, and keeps each request's parameters (the form that TaldalorHelper posts, or
// NetworkHelper's JSON with the app key in its header) by path. It answers
// {"code", "message", "data"}: a device register or update gets the id made for that device and kept; a
// client or token register of an app whose key a test has put in its table gets the register id
// of that app, user and device, an unknown key UNKNOWN_KEY; an unregister removes it; the
// notification permission list is the XML of its version, "no changes" (type 2) to a device that
// has it. Every other path gets code 0.
package pushapiserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PushApiServerStub implements Closeable {
    /** The server's certificate (DER, Base64), for short-push.svc-global.example, short.push.svc-cn.example and 127.0.0.1. */
    public static final String CERTIFICATE = "MIIB8zCCAZqgAwIBAgIUU+g0M7lkqbQe8vpwYlwzdlGbFmUwCgYIKoZIzj0EAwIwKDEmMCQGA1UEAwwdc2hvcnQtcHVzaC5zdmMtZ2xvYmFsLmV4YW1wbGUwIBcNMjYxMjE5MDIyNjIzWhgPMjEyNjExMjUwMjI2MjNaMCgxJjAkBgNVBAMMHXNob3J0LXB1c2guc3ZjLWdsb2JhbC5leGFtcGxlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAExuK142R4SoGsC8HcM9F5tQ5IGiy626bRjFxn+s7FB5TkyCzW0LOc/SnMhN2k3y+PaF2cJrbxBWdlQborCgasf6OBnzCBnDAdBgNVHQ4EFgQUD1M2dxIH+cVxJnRgSToI68xvslIwHwYDVR0jBBgwFoAUD1M2dxIH+cVxJnRgSToI68xvslIwSQYDVR0RBEIwQIIdc2hvcnQtcHVzaC5zdmMtZ2xvYmFsLmV4YW1wbGWCGXNob3J0LnB1c2guc3ZjLWNuLmV4YW1wbGWHBH8AAAEwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiBTJrHkFij0JfvUcdDm8VAYQwe7JsY1XNQfdeOT+ay3yAIgIOjdWXMnQtL5K1J3PmfnIpnHUYDVj4H0trMPRnV9adw=";
    private static final String KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgbqo51oKuFiw/z/+FEOcGlQkLY7VN94PiqswwoxlF8OShRANCAATG4rXjZHhKgawLwdwz0Xm1DkgaLLrbptGMXGf6zsUHlOTILNbQs5z9KcyE3aTfL49oXZwmtvEFZ2VBuisKBqx/";
    /** The code of an app key that the server doesn't know. */
    public static final int UNKNOWN_KEY = 11;
    public static final String PERMISSION_LIST_VERSION = "1";

    private final HttpsServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    /** The device ids made so far, by the device's android_id/DUID/imei. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** The parameters of the requests asked so far, by path. */
    public final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();

    public PushApiServerStub() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(KEY))), new char[0], new Certificate[] {certificate()});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/push/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            byte[] answer;
            try {
                if (body.startsWith("{")) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                        String name = names.next();
                        params.put(name, json.optString(name));
                    }
                    params.put("app_key", exchange.getRequestHeaders().getFirst("taldalor_app_key"));
                    params.put("userId", params.get("user_id"));
                } else {
                    for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                        int eq = pair.indexOf('=');
                        params.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
                requests.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(params);
                answer = answer(path, params).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                answer = new byte[0];
            }
            exchange.sendResponseHeaders(answer.length == 0 ? 400 : 200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public static Certificate certificate() throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERTIFICATE)));
    }

    private String answer(String path, Map<String, String> params) throws JSONException {
        String device = params.getOrDefault("device_id", "");
        String registration = params.get("app_key") + "/" + params.get("userId") + "/" + device;
        JSONObject data = new JSONObject();
        switch (path) {
            case "/api/push/device/register/v2":
            case "/api/push/device/update/v2":
                String id = devices.containsValue(device) ? device : devices.computeIfAbsent(params.get("android_id") + "/"
                        + params.get("DUID") + "/" + params.get("imei"), k -> UUID.randomUUID().toString().replace("-", ""));
                data.put("deviceId", id);
                break;
            case "/api/push/client/register":
            case "/api/push/token/register":
                if (!apps.containsKey(String.valueOf(params.get("app_key")))) {
                    return new JSONObject().put("code", UNKNOWN_KEY).put("message", "unknown app_key").toString();
                }
                String registerId = registrations.computeIfAbsent(registration, k -> UUID.randomUUID().toString().replace("-", ""));
                data.put("registrationId", registerId).put("token", registerId);
                break;
            case "/api/push/client/unregister":
            case "/api/push/token/unregister":
                data.put("isUnregistered", registrations.remove(registration) != null);
                break;
            case "/api/push/device/notificationPermission/list/v2":
                return "<list><version>" + PERMISSION_LIST_VERSION + "</version><type>"
                        + (PERMISSION_LIST_VERSION.equals(params.get("version")) ? 2 : 1) + "</type></list>";
            default:
                break;
        }
        return new JSONObject().put("code", 0).put("message", "success").put("data", data).toString();
    }

    /** Puts an app of the developer site into the server's table. */
    public void putApp(String appKey, String appSecret) {
        apps.put(appKey, appSecret);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
