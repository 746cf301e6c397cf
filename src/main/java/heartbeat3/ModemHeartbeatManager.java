/*
 * Keeps one process-wide manager that binds a socket to a HeartbeatSession and forwards pause,
 * resume and stop to it while the modem heartbeat is usable. bindSocket refuses for two hours
 * after an error; otherwise it replaces any previous session with a new one configured with fixed
 * payloads and cycle values. The main-looper Handler given to OlkHeartbeatBridge passes each
 * Message to handleHeartbeatEvent. There, any result other than success or already-paused disables
 * the feature, records the error time and hands the send count, reply count and error to the
 * registered listener. canUseModemHeart gates the pause, resume and stop calls.
 */
package heartbeat3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.log.McsLog;
import app.notification.LogHelper;
import app.text.StringAppendUtil;
import logging.BoolLogAppender;

import com.heytap.mcs.addition.deepthinker.IntLogAppender;

import androidx.annotation.NonNull;

import java.net.Socket;

/**
 * 描述: ModemHeartbeat产品功能,管理邦定Socket的生命周期及错误事件回传
 */
public class ModemHeartbeatManager {

    public static final String LOG_TAG = "ModemHeartbeat";

    //出错后两小时内不再使用Modem心跳
    public static final long ERROR_BACKOFF_TIME_GAP = 7200000L;

    public static ModemHeartbeatManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * INSTANCE is created when this holder class is first initialised, which happens through
     * getInstance.
     */
    public static class InstanceHolder {
        public static final ModemHeartbeatManager INSTANCE = new ModemHeartbeatManager();

        public static ModemHeartbeatManager getInstance(){
            return INSTANCE;
        }
    }

    public interface HeartbeatErrorListener{

        /**
         * 回调：提醒Mcs心跳错误，后续处理由Mcs负责
         */
        void onError(int send,int reply,int err);
    }

    /**
     * session and lastErrorTime are volatile, so a write on one thread is visible to others; the
     * handler writes lastErrorTime on the main thread.
     */
    public Socket socket;
    public volatile HeartbeatSession session;
    public HeartbeatErrorListener listener;
    public boolean canUseModemHeart = false;
    /**
     * -1 means no error yet; the current time minus -1 far exceeds the backoff gap, so the first
     * bind is not blocked.
     */
    public volatile long lastErrorTime = -1;

    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 这里直接运行在了 MainLooper 中不借助中间的 Handler
            handleHeartbeatEvent(msg);
        }
    };

    /**
     * @param context 上下文
     */
    public void initOlkAuth(Context context) {
        // The bridge is obtained with the same handler that establishSession later passes.
        OlkHeartbeatBridge bridge = OlkHeartbeatBridge.getInstance(context, handler);
        bridge.authenticate();
    }

    /**
     * 初始化HeartBeatSDK
     * @return 是否可用
     */
    public boolean bindSocket(Context context, Socket socket, HeartbeatErrorListener listener) {
        if (McsLog.isLoggable()) {
            McsLog.debugTagged(LOG_TAG,"bindSocket begin");
        }
        long notTime = System.currentTimeMillis();
        // A clock set earlier than the recorded error time also refuses binding, so moving the
        // clock back does not skip the backoff.
        if (notTime < lastErrorTime){
            if (McsLog.logEnabled) {
                McsLog.debugTagged(LOG_TAG,
                        "lastErrTime :" + lastErrorTime + " notTime :"
                                + notTime + " will judge not support due to time feature.");
            }
            return false;
        }
        //这里锁上两小时
        if (notTime - lastErrorTime < ERROR_BACKOFF_TIME_GAP){
            if (McsLog.logEnabled) {
                McsLog.debugTagged(LOG_TAG,"Error Happened in the past 2 hours .");
            }
            return false;
        }
        boolean canUseModemHeart = false;
        // socket and listener are stored even when session setup then fails, so later error events
        // still reach this listener.
        this.socket = socket;
        this.listener = listener;
        if (this.socket != null) {
            canUseModemHeart = establishSession(context);
        }
        // The flag is overwritten on every bind that passes the backoff, so a failed establish
        // disables pause, resume and stop.
        this.canUseModemHeart = canUseModemHeart;
        if (McsLog.logEnabled) {
            BoolLogAppender.appendAndLog(new StringBuilder("bindSocket mCanUseModemHeart="), canUseModemHeart, LOG_TAG);
        }
        return canUseModemHeart;
    }

    public final boolean establishSession(Context context) {
        // An old session is stopped only if it still holds a proxy key; either way it is dropped
        // before a new one is made.
        if (session != null){
            // 停止旧的会话
            if (!TextUtils.isEmpty(session.proxyKey)) {
                session.stop();
            }
            session = null;
        }

        if (McsLog.isLoggable()) {
            McsLog.debugTagged(LOG_TAG,"establish begin");
        }
        boolean heartbeatEnabled = OlkHeartbeatBridge.getInstance(context,handler).isHeartbeatEnabled();
        if (McsLog.logEnabled) {
            LogHelper.logFlag("isHeartbeatAvailable=", heartbeatEnabled, LOG_TAG);
        }
        if (heartbeatEnabled) {
            boolean dynamicCycleEnabled = OlkHeartbeatBridge.getInstance(context,handler).isDynamicCycleEnabled();
            if (McsLog.logEnabled) {
                LogHelper.logFlag("isHeartbeatDynamicCycleEnabled=", dynamicCycleEnabled, LOG_TAG);
            }
            // The new session gets its payloads, dynamic cycle settings and retry count before
            // establish copies them into the request; establish's result becomes the bind result.
            session = new HeartbeatSession(socket, OlkHeartbeatBridge.getInstance(context,handler));
            session.setPayloads("c000", "d200")
                    .setCycleConfig(300, 570, 30, 3)
                    .setTcpRetries(4);
            return session.establish();
        }
        return false;
    }

    public void pauseHeartbeat() {
        if (!canUseModemHeart){
            return;
        }
        if (McsLog.isLoggable()) {
            McsLog.debugTagged(LOG_TAG,"pauseHeartbeat begin");
        }
        if (session != null) {
            session.pause();
        }
    }

    public final void handleHeartbeatEvent(Message message) {
        if (McsLog.isLoggable()) {
            IntLogAppender.appendAndLog(new StringBuilder("handleMessage what="), message.what, LOG_TAG);
        }
        switch (message.what) {
            case HeartbeatSession.EVENT_ESTABLISH:
            case HeartbeatSession.EVENT_PAUSE:
            case HeartbeatSession.EVENT_RESUME:
            case HeartbeatSession.EVENT_STOP:
            case HeartbeatSession.EVENT_IND_PAUSE:
            case HeartbeatSession.EVENT_IND_RESUME:
                // message.obj must be a Bundle, or this cast throws.
                Bundle data = (Bundle) message.obj;
                if (data == null) {
                    if (McsLog.logEnabled) {
                        McsLog.errorTagged(LOG_TAG,
                                "failed to handle hba event due to invalid bundle!");
                    }
                    return;
                }
                String key = data.getString(HeartbeatSession.KEY_PROXY_KEY);
                // The result defaults to -1 when absent, so a bundle without one is treated as an
                // error below.
                int err = data.getInt(HeartbeatSession.KEY_RESULT, -1);
                int event = data.getInt(HeartbeatSession.KEY_EVENT);
                boolean recommendDestroy = data.getBoolean(HeartbeatSession.KEY_RECOMMEND_DESTROY);
                int currentCycle = data.getInt(HeartbeatSession.KEY_CURRENT_CYCLE);
                int sendCount = data.getInt(HeartbeatSession.KEY_SEND_COUNT);
                int replyCount = data.getInt(HeartbeatSession.KEY_REPLY_COUNT);
                if (McsLog.logEnabled) {
                    StringBuilder builder = new StringBuilder("hba event:");
                    builder.append(message.what);
                    builder.append(" proxy:");
                    builder.append(key);
                    builder.append(" err:");
                    builder.append(err);
                    builder.append(" destroy:");
                    builder.append(recommendDestroy);
                    builder.append(" cycle:");
                    StringAppendUtil.appendParts(builder, currentCycle, " send:", sendCount, " reply:");
                    IntLogAppender.appendAndLog(builder, replyCount, LOG_TAG);
                }
                // Only 0 and ERR_ALREADY_PAUSED are tolerated; lastErrorTime is set only when a
                // listener exists, so without one the two-hour backoff does not start, though the
                // feature is still disabled.
                if (err != HeartbeatSession.RESULT_SUCCESS
                        && err != HeartbeatSession.ERR_ALREADY_PAUSED) {
                    canUseModemHeart = false;
                    if (listener != null){
                        if (McsLog.logEnabled) {
                            McsLog.debugTagged(LOG_TAG,"handleMessage catch error, try to set heartBeat alarm");
                        }
                        lastErrorTime = System.currentTimeMillis();
                        //交给 Mcs 处理
                        listener.onError(sendCount,replyCount,err);
                    }
                }
                break;
            default:
                break;
        }
    }


    public void resumeHeartbeat() {
        // Pause and resume do nothing once canUseModemHeart is false, including after an error
        // event.
        if (!canUseModemHeart){
            return;
        }
        if (McsLog.isLoggable()) {
            McsLog.debugTagged(LOG_TAG,"resumeHeartbeat begin");
        }
        if (session != null) {
            session.resume();
        }
    }

    public void stopHeartbeat() {
        if (!canUseModemHeart){
            return;
        }
        if (McsLog.isLoggable()) {
            McsLog.debugTagged(LOG_TAG,"stopHeartbeat begin");
        }
        // The flag is cleared before stopping, so a second stopHeartbeat returns at once, and
        // pause and resume are ignored until the next successful bind.
        canUseModemHeart = false;
        if (session != null) {
            session.stop();
        }
    }
}
