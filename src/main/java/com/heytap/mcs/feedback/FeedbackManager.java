package com.heytap.mcs.feedback;

import android.content.Context;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.utils.DebugLog;

/**
 * Answers the feedback command by writing the client's detailed debug record to the log.
 */
public class FeedbackManager {
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public void handle(Context context) {
        Logger.info("Feedback", context.getPackageName() + " debug record:\n" + DebugLog.getDetailLog());
    }
}
