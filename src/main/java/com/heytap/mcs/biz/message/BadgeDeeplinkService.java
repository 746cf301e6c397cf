/*
 * Runs badge intents on the IntentService worker thread, adds a user id to intents from outside
 * senders, and passes each intent to BadgeIntentProcessor together with a handler. Messages sent
 * to that handler are routed through callback to handleEventMessage. handleEventMessage reports a
 * statistics event only when the package named in the event is part of the foreground process.
 */
package com.heytap.mcs.biz.message;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.utils.UserIdUtil;

import app.launch.AppLauncher;
import app.log.McsLog;
import app.push.dispatch2.BadgeIntentProcessor;

public class BadgeDeeplinkService extends IntentService {

	
    public static final String TAG = BadgeDeeplinkService.class.getSimpleName();

    public static final String ACTION_BADGE_DEEPLINK = "com.dratefen.action.RECEIVE_BADGE_DEEPLINK_MESSAGE";

    // 事件上报消息
    public static final int MSG_EVENT = 1;

    /**
     * Created in the constructor on the looper of the constructing thread, and messages sent to it
     * go to callback first.
     */
    public final Handler handler;

    /**
     * Field initializers run after super() and before the constructor body, so this lambda already
     * exists when the handler is created with it.
     */
    public final Handler.Callback callback = (msg) -> {
        return BadgeDeeplinkService.this.handleEventMessage(msg);
    };

    /**
     * 判断消息是不是来自opush
     *
     * @param intent
     * @return true：来自opush ；false：不是来自opush
     */
    public final boolean isFromMcs(Intent intent) {
        // A missing extra reads as -1, so only an explicit 1 counts. For example, fromMcs=1
        // without a userIdentifier extra still returns false.
        int fromMcs = intent.getIntExtra("fromMcs", -1);
        boolean hasUserIdentifier = intent.hasExtra("userIdentifier");
        return fromMcs == 1 && hasUserIdentifier;
    }

    public BadgeDeeplinkService() {
        super(TAG);
        // createAsync marks its messages asynchronous, so synchronization barriers on that looper
        // do not hold them back.
        handler = Handler.createAsync(Looper.myLooper(), callback);
    }

    /**
     * Returns true on every path, which tells the Handler that the message is consumed, including
     * the wrong what value and non-event objects.
     */
    public final boolean handleEventMessage(Message msg) {
        if (msg.what != MSG_EVENT) {
            return true;
        }
        Object obj = msg.obj;

        if (!(obj instanceof EventModel)) {
            if (McsLog.isLogEnabled()) McsLog.debugTagged(TAG, "event model is null will return 1");
            return true;
        }

        EventModel event = (EventModel) obj;
        String targetPkgName = "";
        try {
            // A missing log map, a value of another type or any other exception leaves
            // targetPkgName empty, and the next check turns that into an early return.
            StringBuilder packageName = (StringBuilder) event.getLogMap().get("activity_package_name");
            if (packageName != null) {
                targetPkgName = packageName.toString();
            }
        } catch (Exception ignore) {
        }

        if (TextUtils.isEmpty(targetPkgName)) {
            if (McsLog.isLogEnabled()) McsLog.debugTagged(TAG, "event model targetPackageName is empty");
            return true;
        }

        String processName = AppLauncher.getForegroundProcessName(this.getApplicationContext());
        // This is a substring match. A foreground process named com.example.app:push contains
        // com.example.app, so that event is reported.
        if (processName.contains(targetPkgName)) {
            OplusStatistics.onCommon(this.getApplicationContext(), event);
        }

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Intents without extras pass through unchanged. Any other intent that lacks the fromMcs=1
        // plus userIdentifier pair gets a userIdentifier from UserIdUtil.
        if (intent.getExtras() != null && !isFromMcs(intent)) {
            // 来自三方应用的消息，需要在intent里塞入 UserIdentifier 字段
            intent.putExtra("userIdentifier", UserIdUtil.getUserId(intent));
        }
        try {
            // Exceptions from the processor are logged and dropped, so the worker goes on to the
            // next queued intent.
            BadgeIntentProcessor.getInstance(this.getApplicationContext()).postIntent(intent, false, handler);
        } catch (Exception e) {
           McsLog.error(e);
        }
    }

}
