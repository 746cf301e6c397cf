/*
 * Receives push intents and hands each one, wrapped in a PushIntentHandler with this service and
 * its handler, to MessageActionThread for processing. It also reports event statistics, but only
 * for messages whose `what` is 1 and whose target package appears in the current foreground
 * process name. The static handleMessage entry point forwards to reportEventModel, which always
 * returns true whether or not anything was reported.
 */
package com.heytap.mcs.biz.message.action;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;

import app.action.ActionMessageCallback;
import app.action.PushIntentHandler;
import app.context.AppContextHolder;
import app.push.dispatch2.MessageActionThread;
import app.launch.AppLauncher;
import app.log.McsLog;

public class MessageService extends IntentService {
    public static final String TAG = "MessageService";
    /**
     * The callback that handles messages posted to `handler`; handleMessage below is a separate
     * static entry point.
     */
    public Handler.Callback messageCallback = new ActionMessageCallback();
    /**
     * Built during field initialisation, so it binds to the looper of the thread constructing the
     * service. createAsync marks its messages asynchronous, so they are not held back by
     * synchronization barriers on that looper.
     */
    public final Handler handler = Handler.createAsync(Looper.myLooper(), messageCallback);

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public MessageService(String name) {
        super(name);
    }

    public MessageService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean handleMessage(Message msg) {
        return reportEventModel(msg);
    }

    /**
     * 上报event model
     *
     * @param msg 上报消息
     * @return 返回默认成功
     */
    public static boolean reportEventModel(Message msg) {
        // Only what == 1 is handled; any other value falls through to return true without
        // reporting.
        if (msg.what == 1) {
            Object obj = msg.obj;
            if (!(obj instanceof EventModel)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "event model is null will return 1");
                }
                return true;
            }
            EventModel eventModel = (EventModel) obj;
            String targetPackageName = "";
            try {
                // Any exception here, such as a null log map or a value that is not a
                // StringBuilder, is swallowed and leaves the package name empty, which then ends
                // the method early.
                StringBuilder sb = (StringBuilder) eventModel.getLogMap().get("activity_package_name");
                if (sb != null) {
                    targetPackageName = sb.toString();
                }
            } catch (Exception ignored) {
            }
            if (TextUtils.isEmpty(targetPackageName)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "event model targetPackageName is empty");
                }
                return true;
            }

            String currentForegroundProcessName = AppLauncher.getForegroundProcessName(AppContextHolder.getContext());
            // This is a substring match. For example, a foreground process named "pkg:remote"
            // matches a target of "pkg", so the event is reported.
            boolean isMessageBoxOpened = currentForegroundProcessName.contains(targetPackageName);
            if (isMessageBoxOpened) {
                OplusStatistics.onCommon(AppContextHolder.getContext(), eventModel);
            }
        }
        return true;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread once per start intent.
        PushIntentHandler pushIntentHandler = new PushIntentHandler(getApplicationContext(), intent, this, handler);
        MessageActionThread.postTask(this, pushIntentHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (McsLog.isLogEnabled()) {
            McsLog.info(TAG + "--android mcs MessageService destroy!!!");
        }
    }
}
