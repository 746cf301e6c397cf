/*
 * Entry point for scheduling CSC reorder batches. Creating the shared instance through the holder
 * class initialises the CSC SDK, enabling SDK logging first when app logging is on. Each schedule
 * call then delegates to a fresh task from ReorderTaskFactory, chosen by the batch count.
 */
package reorder;

import android.content.Context;

import app.log.McsLog;

import com.heytap.mcs.BaseApplication;
import com.opos.csc.api.CSCSDK;

import upload.batch.UploadBatch;
import upload.batch.UploadScheduler;
import upload.batch.UploadScheduler.UploadListener;

/**
 * csc广告重排管理类
 */
public class CscManager implements UploadScheduler {
    public static String LOG_TAG = "h";

    public static class SingletonHolder {
        public static CscManager INSTANCE = new CscManager();
    }

    public static UploadScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public CscManager() {
        init();
    }

    /**
     * Public and static, so calling it again calls the SDK's init a second time.
     */
    public static void init() {
        CSCSDK cscSDK = CSCSDK.getInstance();
        if (McsLog.isLogEnabled()) {
            cscSDK.enableLog();
        }
        cscSDK.init(BaseApplication.getAppContext(), null);
        McsLog.debugTagged(LOG_TAG, "cscSDK name:" + cscSDK.getSDKVerName() + ",cscSDK code:" + cscSDK.getSDKVerCode());
    }

    @Override
    public void schedule(Context context, UploadBatch batch, UploadListener listener) {
        ReorderTaskFactory.create(batch).schedule(context, batch, listener);
    }
}
