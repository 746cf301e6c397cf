// Stand-in for the cloud config server, which can't be had. It listens on loopback and speaks the
// v5 protocol of the tangram update chain: a check (GET .../v5/sdk/<productId>/(next)checkUpdate
// with body= the URL-safe Base64 of a gzipped CheckUpdateConfigRequest) is answered with a gzipped
// BatchCheckUpdateConfigResponse naming each asked config that it holds in a newer version, with
// a download url on this server. The download is the signed source: short magic, short format
// version, int header length, short id length, id, int version, type byte, the ECDSA signature of
// the payload, then the gzipped payload (an SQLite database of CoreEntity rows for an entity
// config, a zip of the file for a file config), signed with a key pair made here.
package configserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.heytap.common.util.CryptoUtilKtKt;
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse;
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.tangramconfig.bean.GzipKt;
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ConfigServerStub implements Closeable {
    private static final KeyPair KEYS = newKeyPair();
    private final HttpServer server;
    private final Map<String, UpdateConfigItem> held = new ConcurrentHashMap<>();
    private final Map<String, byte[]> sources = new ConcurrentHashMap<>();
    private volatile int productVersion;
    public volatile int requests;

    public ConfigServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v5/sdk/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] answer;
            int code = 200;
            try {
                String body = query.substring(query.indexOf("body=") + 5).split("&")[0];
                answer = GzipKt.gzip(BatchCheckUpdateConfigResponse.ADAPTER.encode(answer(CheckUpdateConfigRequest.ADAPTER.decode(
                        GzipKt.unGzip(Base64.getUrlDecoder().decode(body))))));
            } catch (RuntimeException | IOException e) {
                code = 400;
                answer = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            requests++;
            send(exchange, code, answer);
        });
        server.createContext("/source/", exchange -> {
            byte[] source = sources.get(exchange.getRequestURI().getPath().substring("/source/".length()));
            send(exchange, source == null ? 404 : 200, source == null ? new byte[0] : source);
        });
        server.start();
    }

    /** Holds a new version of an entity config (type 1): its rows, each a map of data1..data100 to values. */
    public void publishEntities(String configCode, int version, List<Map<String, String>> rows) throws IOException, GeneralSecurityException {
        File db = File.createTempFile("config", ".db");
        db.delete();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        StringBuilder columns = new StringBuilder("CREATE TABLE CoreEntity (id INTEGER PRIMARY KEY");
        for (int i = 1; i <= 100; i++) {
            columns.append(", data").append(i).append(" TEXT NOT NULL DEFAULT ''");
        }
        database.execSQL(columns.append(")").toString());
        for (Map<String, String> row : rows) {
            ContentValues values = new ContentValues();
            row.forEach(values::put);
            database.insert("CoreEntity", null, values);
        }
        database.close();
        publish(configCode, version, 1, Files.readAllBytes(db.toPath()));
        db.delete();
    }

    /** Holds a new version of a file config (type 2): the file, zipped as one entry. */
    public void publishFile(String configCode, int version, String content) throws IOException, GeneralSecurityException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(configCode));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        publish(configCode, version, 2, zip.toByteArray());
    }

    private void publish(String configCode, int version, int type, byte[] data) throws IOException, GeneralSecurityException {
        byte[] payload = GzipKt.gzip(data);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(payload);
        byte[] signature = signer.sign();
        byte[] id = configCode.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream source = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(source);
        out.writeShort(0x4343);
        out.writeShort(1);
        out.writeInt(2 + id.length + 5 + signature.length);
        out.writeShort(id.length);
        out.write(id);
        out.writeInt(version);
        out.writeByte(type);
        out.write(signature);
        out.write(payload);
        String path = configCode + "/" + version;
        sources.put(path, source.toByteArray());
        held.put(configCode, new UpdateConfigItem(configCode, type, version, version, null, 0, url() + "/source/" + path, okio.ByteString.EMPTY));
        productVersion++;
    }

    /** The server's address, for TestEnv.CLOUD_CONFIG_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The hex of the X.509 encoding of the public key that checks the sources, for TestEnv.CLOUD_CONFIG_SIGNATURE_KEY. */
    public static String publicKey() {
        return CryptoUtilKtKt.toHexString(KEYS.getPublic().getEncoded());
    }

    /** The servers of a test run share one key pair, as a product's servers do. */
    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private BatchCheckUpdateConfigResponse answer(CheckUpdateConfigRequest request) {
        List<UpdateConfigItem> items = new ArrayList<>();
        for (CheckUpdateConfigItem asked : request.getItem_list()) {
            UpdateConfigItem item = held.get(asked.getConfig_code());
            if (item != null && (asked.getVersion() == null || item.getVersion() > asked.getVersion())) {
                items.add(item);
            }
        }
        List<CheckUpdateConfigResponse> product = new ArrayList<>();
        if (!items.isEmpty()) {
            product.add(new CheckUpdateConfigResponse(items, productVersion, okio.ByteString.EMPTY));
        }
        return new BatchCheckUpdateConfigResponse(200, product, okio.ByteString.EMPTY);
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
