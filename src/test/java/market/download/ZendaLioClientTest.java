package market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioNotifyInterval;
import com.heytap.market.external.download.api.ZendaLioRequest;
import com.heytap.market.external.download.api.ZendaLioStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.download.client.AidlManagerProvider;
import app.download.result.Result2;
import app.download3.ExternalDownloadBinders;
import marketstub.MarketDownloadProviderStub;

@RunWith(RobolectricTestRunner.class)
public class ZendaLioClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<ZendaLioInfo> changes = new ArrayBlockingQueue<>(4);

    private ZendaLioClient newClient() {
        AidlManagerProvider.release();
        return new ZendaLioClient(context, "com.heytap.mcs", "push_channel", null,
                new ZendaLioNotifyInterval(ZendaLioNotifyInterval.newBuilder()),
                (pkgName, info) -> changes.add(info));
    }

    private static ZendaLioRequest request(String pkgName) {
        ZendaLioRequest.Builder builder = ZendaLioRequest.newBuilder();
        builder.pkgName = pkgName;
        builder.incremental = true;
        return new ZendaLioRequest(builder);
    }

    /** A download started through the store's service is answered, observed and then queried. */
    @Test
    public void startedDownloadIsObservedAndQueried() throws Exception {
        MarketDownloadProviderStub store = Robolectric.buildContentProvider(MarketDownloadProviderStub.class)
                .create(ExternalDownloadBinders.authority).get();
        ZendaLioClient client = newClient();
        List<Result2<Void>> results = new ArrayList<>();
        List<ZendaLioInfo> queried = new ArrayList<>();

        client.addAidlObserver("com.example.app");
        client.startRemoteDownload(request("com.example.app"), results::add);
        client.querySingle("com.example.app", queried::add);

        assertEquals(200, results.get(0).getCode());
        assertEquals(ZendaLioStatus.STARTED, changes.poll(60, TimeUnit.SECONDS).getDownloadStatus());
        assertEquals(ZendaLioStatus.STARTED, queried.get(0).getDownloadStatus());
        // The client sets its channel and package on the request and turns incremental off.
        ZendaLioRequest sent = store.service.requests.get(0);
        assertFalse(sent.isIncremental());
        assertTrue(sent.toString().contains("channel=push_channel, callerPkgName=com.heytap.mcs"));
    }

    /** Without the store every call is answered at once with -100, not supported. */
    @Test
    public void withoutStoreCallsAreNotSupported() {
        ZendaLioClient client = newClient();
        List<Result2<Void>> results = new ArrayList<>();

        client.startRemoteDownload(request("com.example.app"), results::add);

        assertEquals(1, results.size());
        assertEquals(-100, results.get(0).getCode());
        assertFalse(client.isReady());
    }
}
