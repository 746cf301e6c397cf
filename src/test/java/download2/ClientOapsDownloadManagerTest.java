package download2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;
import com.heytap.market.external.download.api.ZendaLioStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.download.result.Result2;

@RunWith(RobolectricTestRunner.class)
public class ClientOapsDownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<ZendaLioInfo> changes = new ArrayBlockingQueue<>(4);
    private final BlockingQueue<Result2<Void>> results = new ArrayBlockingQueue<>(4);

    private static ZendaLioRequest request(String pkgName) {
        ZendaLioRequest.Builder builder = ZendaLioRequest.newBuilder();
        builder.pkgName = pkgName;
        return new ZendaLioRequest(builder);
    }

    /** A download started and then paused through the OAPS client reaches the package's listener. */
    @Test
    public void startAndPauseReachTheObservedPackage() throws Exception {
        ClientOapsDownloadManager manager = new ClientOapsDownloadManager(context, "com.heytap.mcs", "key",
                "secret", (pkgName, info) -> changes.add(info));
        manager.cancelDownload("com.example.app");

        manager.installDownload(request("com.example.app"), results::add);
        assertEquals(200, results.poll(60, TimeUnit.SECONDS).getCode());
        assertEquals(ZendaLioStatus.STARTED, changes.poll(60, TimeUnit.SECONDS).getDownloadStatus());

        manager.startDownload(request("com.example.app"), results::add);
        assertEquals(200, results.poll(60, TimeUnit.SECONDS).getCode());
        assertEquals(ZendaLioStatus.PAUSED, changes.poll(60, TimeUnit.SECONDS).getDownloadStatus());
    }

    /** Without a secret the OAPS client is not supported: a start answers -101 and nothing is observed. */
    @Test
    public void withoutSecretStartIsNotSupported() throws Exception {
        ClientOapsDownloadManager manager = new ClientOapsDownloadManager(context, "com.heytap.mcs", "key",
                null, (pkgName, info) -> changes.add(info));
        manager.cancelDownload("com.example.other");

        manager.installDownload(request("com.example.other"), results::add);

        assertEquals(-101, results.poll(60, TimeUnit.SECONDS).getCode());
        assertEquals(null, changes.poll(200, TimeUnit.MILLISECONDS));
    }
}
