/*
 * Plays text-to-speech requests through SpeechAssistAidlConversation, queuing them until the
 * speech service is bound and draining them on a dedicated HandlerThread. play() enqueues under
 * lock; when connected it posts a play message, otherwise it starts a bind, and
 * onServiceConnected, registered in init(), posts the play message once the connection is up. The
 * handler polls the shared pendingQueue, builds a JSON parameter object per request and calls
 * playText, relaying speech callbacks to that request's VoiceListener. Once the queue is empty, a
 * quit message is scheduled 10 seconds out; it stops the thread and clears the handler, so the
 * next play() recreates it.
 */
package voice.tts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.speechassist.playspeaksdk.SpeechAssistAidlConversation;

import app.log.McsLog;
import app.push.config.PushConfig;
import app.voice2.VoiceEngine;
import app.voice2.VoiceListener;

import androidx.annotation.NonNull;

import gk.SpeechConnectionCallback;
import gk.SpeechSpeakCallback;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsVoicePlayer implements VoiceEngine {
    public final String tag = "TtsCyrara";
    public final int playMessage = 1;
    public final int quitMessage = 2;
    public final int bindTimeoutMs = 10000;
    public final int connectTimeoutMs = 10000;
    /**
     * FIFO of requests waiting to be spoken. Every access in this class happens under lock,
     * because the play thread polls it while callers and the connection callback offer or peek.
     */
    public final Queue<PlayMessage> pendingQueue = new LinkedList<>();
    public final Object lock = new Object();
    public Handler playHandler;
    /**
     * Set true by onServiceConnected and false by onServiceDisconnected and reset(). While it is
     * false, play() binds instead of posting to the handler.
     */
    public boolean connected = false;
    public HandlerThread playThread;
    /**
     * Time of the first bind attempt that is still waiting, with 0 meaning none. It is cleared on
     * disconnect, on timeout and in reset(), and play() measures the 10000 ms connect timeout from
     * it.
     */
    public long lastBindTime;

    @Override
    public void init(Context context) {
        SpeechAssistAidlConversation.getInstance().setCallback(new SpeechConnectionCallback() {
            @Override
            public void onServiceDisconnected() {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(tag, "onServiceDisconnected");
                }
                synchronized (lock) {
                    connected = false;
                    lastBindTime = 0;
                }
            }

            @Override
            public void onServiceConnected() {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(tag, "onServiceConnected");
                }

                PlayMessage task;
                synchronized (lock) {
                    // Only the head request is told to resume. peek leaves it in the queue for the
                    // handler to poll, and other waiting requests get no onResume.
                    task = pendingQueue.peek();
                    if (null != task && null != task.callback) {
                        task.callback.onResume();
                    }
                    // 标记为已连接
                    connected = true;

                    // 发送播放消息
                    if (null != playHandler) {
                        playHandler.sendEmptyMessage(playMessage);
                    } else {
                        if (McsLog.logEnabled) {
                            McsLog.debugTagged(tag, "Deal Exception in ");
                        }
                        // A null handler here means the thread was stopped by a quit message or
                        // never created, so it is rebuilt. If that still yields no handler or
                        // throws, the head request gets onError(-3) but stays queued.
                        try {
                            ensurePlayThread();
                            if (null != playHandler) {
                                playHandler.sendEmptyMessage(playMessage);
                            } else {
                                dispatchInvalidStatus(task);
                            }
                        } catch (Exception e) {
                            if (McsLog.logEnabled) {
                                McsLog.debugTagged(tag, "Error in deal tts play while connection connected !");
                            }
                            dispatchInvalidStatus(task);
                        }
                    }

                }
            }
        });
    }

    /**
     * Reports code -3 to the task's listener; a null task or listener is ignored.
     */
    public final void dispatchInvalidStatus(PlayMessage task) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(tag, "dispatchMessagesInvalidateStatus() ");
        }
        if (null != task) {
            if (task.callback != null) {
                task.callback.onError(-3);
            }
        }
    }


    @Override
    public void play(PushConfig request, VoiceListener callback) {

        // The connected check, the queue update and the handler messages all happen under one
        // lock, so the connection callbacks and the play thread see them together.
        synchronized (lock) {
            ensurePlayThread();
            PlayMessage task = new PlayMessage(request, callback);

            if (connected) {
                // 加入队列
                pendingQueue.offer(task);

                // Cancels the delayed quit left by the last drain, keeping the play thread alive
                // for the newly queued request.
                if (playHandler.hasMessages(quitMessage)) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(tag, "VoicePlayHandler removeMessages");
                    }
                    playHandler.removeMessages(quitMessage);
                }

                // A play message that is already waiting will drain this task too, so no second
                // one is posted.
                if (!playHandler.hasMessages(playMessage)) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(tag, "VoicePlayHandler sendEmptyMessage");
                    }
                    // 播放语音
                    playHandler.sendEmptyMessage(playMessage);
                }
            } else {
                // A bind started at least 10000 ms ago has not connected. Every queued listener
                // and the current one get onError(-2), the current task is dropped rather than
                // queued, and the timestamp is cleared so the next call starts a fresh bind.
                // Example: a bind at t=0 followed by play at t=12000 fails, while play at t=4000
                // is queued.
                if (lastBindTime != 0 && (System.currentTimeMillis() - lastBindTime) >= connectTimeoutMs) {
                    // connect time out
                    while (!pendingQueue.isEmpty()) {
                        PlayMessage inValidateTask = pendingQueue.poll();
                        if (inValidateTask.callback != null) {
                            inValidateTask.callback.onError(-2);
                        }
                    }
                    if (callback != null) {
                        callback.onError(-2);
                    }
                    lastBindTime = 0;
                    return;
                }

                // Only the first unconnected call stamps the time, so later calls keep measuring
                // from that original bind attempt.
                if (lastBindTime == 0) {
                    lastBindTime = System.currentTimeMillis();
                }
                pendingQueue.offer(task);
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(tag, "doBind");
                }
                // Each request queued while unconnected gets onStop and issues another bind with
                // its own maxDelay.
                if (null != callback) {
                    callback.onStop();
                }
                //连接Service
                SpeechAssistAidlConversation.getInstance().bind(BaseApplication.getAppContext(), request.maxDelay);
            }
        }


    }

    /**
     * Returns at once when a handler exists; otherwise it starts a new thread and a handler on its
     * looper. Its callers in this class already hold lock, and Java monitors are reentrant, so the
     * nested synchronized does not block them.
     */
    public final void ensurePlayThread() {
        if (null != playHandler) {
            return;
        }
        synchronized (lock) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(tag, "create VoicePlayHandlerThread");
            }
            playThread = new HandlerThread("VoicePlayHandlerThread");
            playThread.start();
            playHandler = new PlayHandler(playThread.getLooper());
        }
    }

    /**
     * 释放
     */
    @Override
    public synchronized void reset() {
        // Acts only when connected: it unbinds and clears the connection state. Queued requests
        // and the play thread are left as they are.
        synchronized (lock) {
            if (!connected) {
                return;
            }
            SpeechAssistAidlConversation.getInstance().unbind();
            connected = false;
            lastBindTime = 0;
        }

    }

    public class PlayHandler extends Handler {
        public PlayHandler(@NonNull Looper looper) {
            super(looper);
        }

        /**
         * A request is valid only when it is non-null, has a non-empty name and has a positive
         * type. For example, type 0 makes speak() report onError(-1) without calling the service.
         */
        public final boolean isValidRequest(PushConfig request) {
            if (request == null) {
                return false;
            }
            return !TextUtils.isEmpty(request.name) && request.type > 0;
        }

        public final void speak(PushConfig request, VoiceListener listener) {
            if (!isValidRequest(request)) {
                if (null != listener) {
                    listener.onError(-1);
                }
                return;
            }
            // putOpt skips null values, so null fields are left out. A JSONException stops filling
            // at that key, but the partly built object is still sent.
            JSONObject ttsParam = new JSONObject();
            try {

                //设置参数
                ttsParam.putOpt("payMoney", request.name);
                ttsParam.putOpt("otherMoney", request.content);
                ttsParam.putOpt("templateType", request.type);
                // priority is divided by 100, so 80 becomes 0.8.
                ttsParam.putOpt("minVolume", request.priority / 100.0f);
                ttsParam.putOpt("ttsSpeaker", request.tag);
                ttsParam.putOpt("ttsModel", request.source);
                ttsParam.putOpt("supportSilence", request.enabled);
                ttsParam.putOpt("supportNotDisturb", request.silent);
                ttsParam.putOpt("speakContent", request.channel);
                ttsParam.putOpt("ext", request.extra);
                ttsParam.putOpt("lockTime", request.maxDelay);
            } catch (JSONException e) {
                McsLog.errorTagged(tag, e.getLocalizedMessage());
            }
            //调用tts播报接口

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(tag, "ttsParam" + ttsParam.toString());
            }
            if (null != listener) {
                // The listener gets onPause before playText, then onStart, onComplete, or onError
                // carrying the service's interruption reason.
                listener.onPause();
            }
            SpeechAssistAidlConversation.getInstance().playText(ttsParam.toString(), new SpeechSpeakCallback() {
                @Override
                public void onSpeakInterrupted(int reason) {
                    McsLog.infoTagged(tag, "onSpeakInterrupted");
                    if (null != listener) {
                        listener.onError(reason);
                    }
                }

                @Override
                public void onSpeakStart() {
                    McsLog.infoTagged(tag, "onSpeakStart");

                    if (null != listener) {
                        listener.onStart();
                    }
                }

                @Override
                public void onSpeakCompleted() {
                    //播报完成 回调出来
                    McsLog.infoTagged(tag, "onSpeakCompleted");

                    if (null != listener) {
                        listener.onComplete();
                    }
                }
            }, request.maxDelay);


        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case playMessage:
                    // Drains the queue one task at a time. lock is taken only around queue access,
                    // so play() can keep adding while speak() runs, and tasks added during the
                    // loop are handled in the same pass.
                    while (true) {
                        PlayMessage task;
                        synchronized (lock) {
                            task = pendingQueue.poll();
                        }
                        if (task == null) {
                            break;
                        }
                        PushConfig request = task.request;
                        speak(request, task.callback);
                        synchronized (lock) {
                            // After each speak, an empty queue schedules a quit in 10000 ms;
                            // play() cancels it when new work arrives while connected.
                            if (pendingQueue.isEmpty()) {
                                sendEmptyMessageDelayed(quitMessage, 10000);
                            }
                        }
                    }
                    break;
                case quitMessage:
                    synchronized (lock) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(tag, "VoicePlayHandler quitSafely");
                        }
                        // quitSafely lets messages that are already due finish. Nulling
                        // playHandler makes ensurePlayThread build a new thread and handler on the
                        // next call.
                        playThread.quitSafely();
                        playThread = null;
                        playHandler = null;
                    }
                    break;
                default:
                    break;

            }
        }
    }


    /**
     * Pairs a request with its listener while it waits in pendingQueue.
     */
    public class PlayMessage {
        public final PushConfig request;
        public final VoiceListener callback;

        public PlayMessage(PushConfig request, VoiceListener callback) {
            this.request = request;
            this.callback = callback;
        }
    }

}
