/*
 * Checks that DownloadLiquidService turns down a download-seeding request in the test environment
 * with code 30, delivered through the callback's onProgress. The test uses the service's binder in
 * process, sends a request with the service's own package name, and waits up to 10 seconds on a
 * latch that onProgress releases.
 */
package com.heytap.mcs.liquid.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.liquid.model.ActionInfo;
import com.heytap.mcs.liquid.model.ActionResult;
import com.heytap.mcs.liquid.service.download.result.ILiquidCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadLiquidServiceTest {

    @Test
    public void aDownloadCardRequestIsRefusedWhereTheRomHasNoFluidEntry() throws Exception {
        DownloadLiquidService service = Robolectric.buildService(DownloadLiquidService.class).create().get();
        // The returned binder is used directly as the API interface, without a service connection.
        ILiquidApiService api = (ILiquidApiService) service.onBind(null);
        CountDownLatch answered = new CountDownLatch(1);
        // A one-element array lets the anonymous callback store the code for the test thread to
        // read.
        int[] code = {0};
        ILiquidCallback callback = new ILiquidCallback.Stub() {
            @Override
            public void onStateChanged(String taskid, int state) {
            }

            @Override
            public void onError(String taskid, int errorCode) {
            }

            @Override
            public ActionResult queryStatus(String taskid) {
                return null;
            }

            @Override
            public ActionResult queryResult(String taskid) {
                return null;
            }

            @Override
            public void onCancel(String taskid) {
            }

            @Override
            public void onProgress(String taskid, int total, int progress) {
                // The refusal code arrives in the total argument of onProgress, not through
                // onError.
                code[0] = total;
                answered.countDown();
            }
        };
        ActionInfo action = new ActionInfo();
        // Both action arguments carry the service's own package name.
        action.pkgName = service.getPackageName();

        api.requestDownloadSeeding(service.getPackageName(), 1, "game", "trace-1", "token", 1, "downloading",
                action, action, 10, callback);

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // 30: the ROM does not ship the fluid entry feature
        assertEquals(30, code[0]);
    }
}
