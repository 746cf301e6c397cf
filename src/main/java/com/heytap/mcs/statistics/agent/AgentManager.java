package com.heytap.mcs.statistics.agent;

import android.content.Context;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.upload.UploadManager;

/**
 * Entry through which the connection code asks for the stored statistics to be sent.
 */
public class AgentManager {
    private static final String TAG = "AgentManager";
    private static volatile AgentManager sInstance;

    public static AgentManager getInstance() {
        if (sInstance == null) {
            synchronized (AgentManager.class) {
                if (sInstance == null) {
                    sInstance = new AgentManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends every stored record now; from names the caller for the log.
     */
    public void upload(Context context, long uploadType, String from) {
        Logger.d(TAG, "upload type:" + uploadType + " from:" + from);
        UploadManager.uploadAllRecordNow(context);
    }
}
