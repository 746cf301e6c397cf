package com.heytap.market.external.download.client.core.ipc.aidl.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioStatus;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.download.result.Result2;

@RunWith(RobolectricTestRunner.class)
public class CallbackDelegateTest {

    /** A call the store never answers is answered once with -101 when its service goes away. */
    @Test
    public void pendingOperationEndsOnceWhenStoreDisconnects() {
        List<Result2<Void>> results = new ArrayList<>();
        new DownloadOperationCallbackDelegate("com.example.app", results::add);

        ConnectionManager.getInstance().deactivate();
        ConnectionManager.getInstance().deactivate();

        assertEquals(1, results.size());
        assertEquals(-101, results.get(0).getCode());
    }

    /** A disconnect while the store's answer is being handed to the caller answers nothing more. */
    @Test
    public void operationAnsweredOnceWhenStoreDisconnectsDuringTheAnswer() {
        List<Result2<Void>> results = new ArrayList<>();
        DownloadOperationCallbackDelegate operation = new DownloadOperationCallbackDelegate("com.example.app", result -> {
            results.add(result);
            if (results.size() == 1) {
                ConnectionManager.getInstance().deactivate();
            }
        });

        operation.onOperationResult(200, "success");

        assertEquals(1, results.size());
        assertEquals(200, results.get(0).getCode());
    }

    /** An answered query ignores a later disconnect; an unanswered one gets null. */
    @Test
    public void answeredQueryIgnoresLaterDisconnect() {
        List<ZendaLioInfo> answered = new ArrayList<>();
        List<ZendaLioInfo> pending = new ArrayList<>();
        DownloadQueryCallbackDelegate query = new DownloadQueryCallbackDelegate("com.example.app", answered::add);
        new DownloadQueryCallbackDelegate("com.example.other", pending::add);
        ZendaLioInfo.Builder builder = ZendaLioInfo.newBuilder();
        builder.pkgName = "com.example.app";
        builder.status = ZendaLioStatus.STARTED;
        query.onQueryResult(200, "success", new ZendaLioInfo(builder));

        ConnectionManager.getInstance().deactivate();

        assertEquals(1, answered.size());
        assertEquals(ZendaLioStatus.STARTED, answered.get(0).getDownloadStatus());
        assertEquals(1, pending.size());
        assertNull(pending.get(0));
    }
}
