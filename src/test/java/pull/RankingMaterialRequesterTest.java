package pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.PushProto;
import com.heytap.push.proto.StorageProto;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RankingMaterialRequesterTest {

    @Test
    public void theMaterialsComeFromTheMessagesUpdateUrl() throws Exception {
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        byte[] body = PushProto.PullResponse.newBuilder()
                .addMaterials(PushProto.Material.newBuilder().setMaterialId("m1"))
                .addMaterials(PushProto.Material.newBuilder().setMaterialId("m2"))
                .build().toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/materials", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            NotificationMessage2 message = new NotificationMessage2();
            message.setMessageExtInfo(new MessageExtInfo(StorageProto.MessageExtra.newBuilder()
                    .setMaterialUpdateUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/materials").build()));
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<PushProto.PullResponse> received = new AtomicReference<>();
            RankingMaterialRequester.requestMaterials(message, response -> {
                received.set(response);
                done.countDown();
            });
            assertTrue(done.await(60, TimeUnit.SECONDS));
            assertEquals(2, received.get().getMaterialsCount());
            assertEquals("m2", received.get().getMaterials(1).getMaterialId());
        } finally {
            server.stop(0);
        }
    }
}
