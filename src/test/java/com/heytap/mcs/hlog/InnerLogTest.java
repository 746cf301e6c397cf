package com.heytap.mcs.hlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.heytap.env.TestEnv;
import com.heytap.log.uploader.ResponseWrapper;
import com.heytap.log.uploader.UploadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import logserver.LogServerStub;

@RunWith(RobolectricTestRunner.class)
public class InnerLogTest {

    @After
    public void tearDown() {
        InnerLog.updateHLogEnabledState(false);
        System.clearProperty(TestEnv.HLOG_UPLOAD_URL);
    }

    private static UploadManager.ReportUploaderListener listener(BlockingQueue<String> outcome) {
        return new UploadManager.ReportUploaderListener() {
            @Override
            public void onReporterSuccess(ResponseWrapper responseWrapper) {
                outcome.add("ok " + responseWrapper.getCode());
            }

            @Override
            public void onReporterFailed(String message, UploadManager.ReportBody reportBody) {
                outcome.add("failed");
            }
        };
    }

    /**
     * Once the switch is on and HLog is set up, a fetch command uploads the log files; with the
     * switch off nothing is set up and the fetch fails.
     */
    @Test
    public void fetchUploadsTheLogOnlyWhenEnabled() throws Exception {
        BlockingQueue<String> outcome = new ArrayBlockingQueue<>(2);
        InnerLog.init(RuntimeEnvironment.getApplication(), "duid", null);
        InnerLog.fetchHLog(1, 0, 0, "test", false, listener(outcome), 0, 1);
        assertEquals("failed", outcome.poll(5, TimeUnit.SECONDS));

        try (LogServerStub server = new LogServerStub()) {
            System.setProperty(TestEnv.HLOG_UPLOAD_URL, server.url());
            // The device has room on external storage, which HLog needs before it starts.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            InnerLog.updateHLogEnabledState(true);
            InnerLog.init(RuntimeEnvironment.getApplication(), "duid", null);
            assertTrue(InnerLog.isInitialized());
            InnerLog.e("Tag", "to upload", true);
            InnerLog.flush(true);
            InnerLog.fetchHLog(1, 0, 0, "test", false, listener(outcome), 0, 2);
            assertEquals("ok 200", outcome.poll(60, TimeUnit.SECONDS));
            assertTrue(server.files.size() > 0);
        }
    }
}
