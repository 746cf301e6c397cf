/*
 * Runs one whitelist fetch: it builds a parser source through ParserFactory, reads its snapshot's
 * raw result and treats an empty or missing result as failure. Both outcomes first clear
 * NotifiPermissionManager state. Success also flushes its logs and resets the last prompt before
 * passing the raw text on and signalling done.
 */
package com.heytap.mcs.biz.whitelist.task;

import android.content.Context;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.whitelist.HttpNotificationWhiteListManagerResult;

import app.callback2.ResultCallback;
import app.log.McsLog;
import app.notification.StringLogHelper;
import push.task2.PushRunnable;
import rom.update.ConfigSnapshot;
import rom.update.ConfigSource;
import rom.update.ParserFactory;

/**
 * Fetches the notification whitelist config, from the RUS source when requestType is 2 and from
 * the pangu source otherwise. It reports a failure or passes the raw result to the parser, and
 * tells the result callback which of the two happened.
 */
public class NotificationWhiteListRequestTask implements PushRunnable {

    public static final String TAG = "Debug_" + NotificationWhiteListRequestTask.class.getSimpleName();
    public final boolean forceRequest;
    public final Context context;
    public final int requestType;
    public final String configName;
    public String version;
    public final ResultCallback<HttpNotificationWhiteListManagerResult> resultCallback;

    /**
     * configName is the RUS name only for requestType 2; every other value, not only 1, uses the
     * pangu name.
     */
    public NotificationWhiteListRequestTask(Context context, boolean forceRequest, ResultCallback<HttpNotificationWhiteListManagerResult> resultCallback, int requestType) {
        this.context = context;
        this.forceRequest = forceRequest;
        this.requestType = requestType;
        this.resultCallback = resultCallback;
        this.configName = requestType == 2 ? "rus_xml_notification_white_list" : "pangu_load_notification_white_list";
    }


    /**
     * Hands the raw result text to the source through setVersion.
     */
    public final void deliverResult(ConfigSource parserHandler, String result) {
        parserHandler.setVersion(result);
    }

    @Override
    public void run() {
        // Read on each run; here it is used only in the log line.
        this.version = NotifiPermissionManager.getInstance().getLastPackage();
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("execute() task : will request white list,version: "),
                version, TAG);
        }
        ConfigSource parserHandler = ParserFactory.createParserHandler(context, forceRequest, requestType);
        // With no parser source the task returns without calling either callback, so the caller
        // gets no result.
        if (parserHandler == null) {
            return;
        }
        ConfigSnapshot configSnapshot = parserHandler.getSettings();
        // A missing snapshot counts as an empty result and takes the failure path.
        String rawResult = (configSnapshot != null) ? configSnapshot.getRawResult() : "";
        if (McsLog.logEnabled) {
            StringLogHelper.logConcatenated("execute task, rawResult", rawResult, TAG);
        }

        NotifiPermissionManager.getInstance().clearState();
        if ("".equals(rawResult)) {
            NotifiPermissionManager.getInstance().resetFlags();
            String requestResult = "";
            // Only types 2 and 1 get an error label; any other type reports and fails with an
            // empty string.
            if (requestType == 2) {
                requestResult = "rus_error";
            } else if (requestType == 1) {
                requestResult = "http_error";
            }

            OplusStatistics.onCloudConfigGet(context, configName, null, null, requestResult);
            resultCallback.onFailure(requestResult);
        } else {
            NotifiPermissionManager.getInstance().clearState();
            NotifiPermissionManager.getInstance().flushLogs();
            NotifiPermissionManager.getInstance().resetLastPrompt();
            this.deliverResult(parserHandler, rawResult);
            // The result object is created empty; the parsed data is not carried in it.
            resultCallback.onDone(new HttpNotificationWhiteListManagerResult());
        }

    }


}
