package com.heytap.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.heytap.env.TestEnv;
import com.heytap.log.uploader.ResponseWrapper;
import com.heytap.log.uploader.UploadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import logserver.LogServerStub;

@RunWith(RobolectricTestRunner.class)
public class HLogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.HLOG_UPLOAD_URL);
    }

    private Settings settings(int fileLevel) {
        Settings.ICustomIDProvider clientId = () -> "client";
        return new Settings.Builder(context, "mcs", "237", "secret", clientId, null)
                .fileLogLevel(fileLevel).consoleLogLevel(Log.ERROR).logNamePrefix("test_").build();
    }

    private static String read(File[] files) throws Exception {
        StringBuilder text = new StringBuilder();
        for (File file : files) {
            text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return text.toString();
    }

    @Test
    public void linesAtOrAboveTheFileLevelReachTheDailyFile() throws Exception {
        HLog.initHLog(context, settings(Log.INFO));
        HLog.d("Tag", "debug line");
        HLog.w("Tag", "warn line");
        HLog.a("Tag", "opened");
        HLog.flush(true);

        File[] files = HLog.getAllFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("test_"));
        String text = read(files);
        assertTrue(text.contains("W/Tag: warn line"));
        assertTrue(text.contains("[action] opened"));
        assertFalse(text.contains("debug line"));

        HLog.deleteLogFile();
        assertEquals(0, HLog.getAllFiles().length);
        HLog.quit();
    }

    @Test
    public void aFullBufferIsWrittenAndTheOldestFilesGoBeyondTheSizeLimit() throws Exception {
        Logger logger = new Logger();
        Settings settings = settings(Log.VERBOSE);
        settings.setFisrtCacheSize(10);
        logger.init(settings);
        File dir = new File(context.getFilesDir(), "hlog");
        File old = new File(dir, "test_20000101.log");
        Files.write(old.toPath(), new byte[4096]);
        old.setLastModified(System.currentTimeMillis() - 60_000);
        settings.setAllLogsFileSize(1024);

        logger.getSimpleLog().i("Tag", "longer than ten characters");
        logger.quit();
        // quit waits a second at most for the write that the full buffer queued; it deletes old last.
        for (int i = 0; i < 1200 && old.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(old.exists());
        assertTrue(read(logger.getAllFiles()).contains("longer than ten characters"));
        logger.deleteLogFile();
    }

    @Test
    public void uploadSendsTheRecentFilesOrSaysWhyNot() throws Exception {
        Logger logger = new Logger();
        logger.init(settings(Log.VERBOSE));
        logger.getSimpleLog().e("Tag", "to upload");
        BlockingQueue<String> outcome = new ArrayBlockingQueue<>(2);
        UploadManager.ReportUploaderListener listener = new UploadManager.ReportUploaderListener() {
            @Override
            public void onReporterSuccess(ResponseWrapper responseWrapper) {
                outcome.add("ok " + responseWrapper.getCode());
            }

            @Override
            public void onReporterFailed(String message, UploadManager.ReportBody reportBody) {
                outcome.add("failed " + message);
            }
        };

        logger.reportUpload(1, "test", listener);
        assertEquals("failed no log upload url", outcome.poll(60, TimeUnit.SECONDS));

        try (LogServerStub server = new LogServerStub()) {
            System.setProperty(TestEnv.HLOG_UPLOAD_URL, server.url());
            logger.reportUpload(1, "test", listener);
            assertEquals("ok 200", outcome.poll(60, TimeUnit.SECONDS));
            assertEquals("mcs", server.business);
            assertEquals(1, server.files.size());
        }
        logger.deleteLogFile();
        logger.quit();
    }
}
