/*
 * Connects an app to a speech assistant service through a bound AIDL interface, sends text to it
 * for speech synthesis and relays playback events to a caller-supplied callback. A single shared
 * instance comes from getInstance. Callers must call bind first: api is only set once the
 * ServiceConnection receives the binder, so playText before that point drops the text. Connection
 * state lives in the bound flag, the api proxy and the static appContext, and release clears all
 * three.
 */
package com.heytap.speechassist.playspeaksdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;


import com.heytap.speechassist.engine.api.ISpeechAssistantApi;
import com.heytap.speechassist.engine.api.ITtsListener;

import gk.SpeechConnectionCallback;
import gk.SpeechSpeakCallback;
import speechsdk.StringFormatter;
import speechsdk.NotificationPermissionConfigRunnable;
import packageutil.PackageUtils;

public class SpeechAssistAidlConversation {
    public static final String LOG_TAG = "HeytapAssistant";

    public static final String PAY_SPEAK_ACTION = "com.heytap.speechassist.action.PAY_SPEAK";

    public static final String SPEECH_ASSIST_PACKAGE = "com.heytap.speechassist";
    public static final String OPLUS_ASSISTANT_PACKAGE = "com.oplus.ai.assistant";
    public static final String EXTRA_FROM_PACKAGE = "from_package";
    public ISpeechAssistantApi api;
    public static final String SPEECH_ASSIST_PACKAGE_PATTERN = StringFormatter.format("com.%s.speechassist");

    public static Context appContext = null;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile SpeechAssistAidlConversation instance = null;

    public boolean bound = false;
    public SpeechConnectionCallback callback;

    public static SpeechAssistAidlConversation getInstance() {
        if (instance == null){
            synchronized (SpeechAssistAidlConversation.class){
                if (instance == null){
                    instance = new SpeechAssistAidlConversation();
                }
            }
        }

        return instance;
    }

    /**
     * SDK在使用时需要先调用绑定
     */
    public void bind(Context context, long bindTime) {
        if (context == null) {
            Log.i(LOG_TAG, " doBind sAppContext is null");
            return;
        }
        // The application context is kept rather than the caller's context, so a short-lived
        // component is not held by this static field.
        appContext = context.getApplicationContext();
        // A repeated bind while a binding is in place is skipped, though appContext is still
        // refreshed.
        if (!bound) {
            Log.i(LOG_TAG, " doBind");
            NotificationPermissionConfigRunnable.Holder.INSTANCE.bind(context, bindTime);
            Intent intent = new Intent(PAY_SPEAK_ACTION);
            intent.setPackage(getPackageNameNew(context));
            intent.putExtra(EXTRA_FROM_PACKAGE, appContext.getPackageName());
            // bound reflects only whether the system accepted the request; api stays null until
            // onServiceConnected runs.
            bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * CHECKSTYLE:OFF
     */
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(LOG_TAG, "onServiceConnected");
            // Sets bound again here so unbind works even when the connection arrives through a
            // reconnect.
            api = ISpeechAssistantApi.Stub.asInterface(iBinder);
            bound = true;
            if (callback != null) {
                callback.onServiceConnected();
            } else {
                Log.e(LOG_TAG, "onServiceConnected: mCallback = null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(LOG_TAG, "onServiceDisconnected");
            // bound is left true on disconnect, so a later unbind still calls unbindService.
            api = null;
            if (callback != null) {
                callback.onServiceDisconnected();
            } else {
                Log.e(LOG_TAG, "onServiceDisconnected: mCallback = null");
            }
        }
    };


    public final void unbind() {
        // Depends on bind having stored appContext; without it nothing is unbound, even if bound
        // is true.
        if (appContext == null){
            Log.i(LOG_TAG, " doUnbind sAppContext is null");
            return;
        }
        if (bound) {
            Log.i(LOG_TAG, "doUnbind");
            appContext.unbindService(connection);
            bound = false;
        }
    }

    // Above Android Q the Oplus assistant is preferred when it is installed
    public final String getPackageNameNew(Context context) {
        String packageName;
        // Example: on SDK level exactly Q the first test fails because it uses greater-than, the
        // second fails because it uses less-than, and the default package is returned even if the
        // Oplus assistant is installed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && PackageUtils.isInstalledAndEnabled(context, OPLUS_ASSISTANT_PACKAGE, false)) {
            packageName = OPLUS_ASSISTANT_PACKAGE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            packageName = SPEECH_ASSIST_PACKAGE_PATTERN;
        } else {
            packageName = SPEECH_ASSIST_PACKAGE;
        }
        Log.i(LOG_TAG, " getPackageNameNew : " + packageName);
        return packageName;
    }

    /**
     * 播放文字
     *
     * @param text 文字
     * @param listener 监听
     */
    public void playText(String text, SpeechSpeakCallback listener, long playCacheTime) {
        try {
            // With no connection the request is only logged, so the listener gets no callback at
            // all.
            if (api != null) {
                if (appContext != null) {
                    NotificationPermissionConfigRunnable.Holder.INSTANCE.bind(appContext, playCacheTime);
                }
                // Each call wraps the listener in a new stub, so events from one synthesis reach
                // only that call's listener.
                api.synthesize(text, new ITtsListenerStub(listener));
            } else {
                Log.i(LOG_TAG, "mSpeechAssistantApi is null ");
            }
        } catch (Exception e) {
            // Any failure, including a RemoteException from the remote call, releases the holder
            // before logging.
            NotificationPermissionConfigRunnable.Holder.INSTANCE.release();
            Log.i(LOG_TAG, "playText e= " + e.getMessage());
        }
    }

    /**
     * Maps the remote TTS events onto SpeechSpeakCallback: onStart to start, onStop to completed
     * and onProgress to interrupted with the same int. A null listener is allowed and makes every
     * event a no-op.
     */
    public static class ITtsListenerStub extends ITtsListener.Stub {
        public final SpeechSpeakCallback listener;

        public ITtsListenerStub(SpeechSpeakCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onStart() throws RemoteException {
            if (listener != null) {
                listener.onSpeakStart();
            }
        }

        @Override
        public void onStop() throws RemoteException {
            if (listener != null) {
                listener.onSpeakCompleted();
            }
        }

        @Override
        public void onProgress(int i) throws RemoteException {
            Log.i("onSpeakInterrupted", "reason= " + i);
            if (listener != null) {
                listener.onSpeakInterrupted(i);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // An exception while handling a transaction is printed and reported as false instead
            // of propagating.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    // CHECKSTYLE:ON

    public void release() {
        // unbind runs before appContext is cleared, because it needs the context to call
        // unbindService.
        unbind();
        NotificationPermissionConfigRunnable.Holder.INSTANCE.release();
        appContext = null;
        api = null;
    }

    /**
     * The callback is read only when a connection event arrives, so one set after
     * onServiceConnected has fired misses that event.
     */
    public void setCallback(SpeechConnectionCallback callback) {
        this.callback = callback;
    }
}
