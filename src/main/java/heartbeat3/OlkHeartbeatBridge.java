/*
 * Reaches a platform network manager class entirely through reflection to authenticate, query and
 * drive the modem heartbeat agent. A process-wide instance caches the reflected manager, the
 * callback proxy, the authentication flag and the version check. Every request goes through
 * request, which puts the operation name into the Bundle under KEY_FUNCTION and returns the
 * manager's reply, or null. Agent callbacks arrive through a dynamic Proxy: heartbeat events
 * become Messages on the stored Handler, and binder deaths go to the session's Consumer.
 * isHeartbeatEnabled asks the agent only after authentication has succeeded and the version
 * passes.
 */
package heartbeat3;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OLK Heart Beat Agent
 */
public final class OlkHeartbeatBridge {
    public static final String TAG = "Connect_";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile OlkHeartbeatBridge INSTANCE;

    public final Context context;
    public final Messenger messenger;
    public final Handler handler;

    /**
     * type: request
     * function: isHeartbeatAgentEnabled
     */
    public static final String METHOD_CHECK_AVAILABLE = "isHeartbeatAgentEnabled";

    /**
     * type: request
     * function: isHeartbeatAgentDynamicCycleEnabled
     */
    public static final String METHOD_IS_HEARTBEAT_DYNAMIC_CYCLE_ENABLED = "isHeartbeatAgentDynamicCycleEnabled";

    /**
     * type: request
     * function: establishHeartbeatAgent
     */
    public static final String METHOD_ESTABLISH = "establishHeartbeatAgent";

    /**
     * type: request
     * function: stopHeartbeatAgent
     */
    public static final String METHOD_STOP = "stopHeartbeatAgent";

    /**
     * type: request
     * function: pauseHeartbeatAgent
     */
    public static final String METHOD_PAUSE = "pauseHeartbeatAgent";

    /**
     * type: request
     * function: resumeHeartbeatAgent
     */
    public static final String METHOD_RESUME = "resumeHeartbeatAgent";


    /**
     * OLK
     */
    public static final String CLS_OLK_MANAGER = "com.oplus.network.OlkManager";
    public static final String METHOD_GET_INSTANCE = "getInstance";
    public static final String METHOD_OLK_REQUEST = "request";
    public static final String METHOD_GET_VERSION = "getVersion";


    /**
     * OLK Callback
     */
    public static final String CLS_OLK_CALLBACK = "com.oplus.network.OlkManager$IOlkCallback";
    public static final String METHOD_REGISTER_CALLBACK = "registerCallback";
    public static final String METHOD_UNREGISTER_CALLBACK = "unregisterCallback";
    public static final String METHOD_ON_CHANGED = "onChanged";

    /**
     * Callback type for the modem heartbeat; registerOlkCallback passes the same value 8 as a
     * literal.
     */
    public static final int OLK_TYPE_MODEM_HEART_BEAT = 8;

    /**
     * 1.5及其以上版本可使用
     */
    public static final int OLK_MIN_SUPPORT_MAIN_VERSION = 1;
    public static final int OLK_MAX_LEGACY_MAIN_VERSION = 1;
    public static final int OLK_MIN_SUPPORT_MICRO_VERSION = 5;

    public static final int AUTH_SUCCESS_CODE = 1001;
    /**
     * Written by the auth reply handler. It stays false until a reply carries AUTH_SUCCESS_CODE,
     * and any other reply resets it.
     */
    public boolean authPassed;

    /**
     * OLK version info
     */
    public boolean versionSupported;
    /**
     * Once this cached version string is non-empty, isVersionSupported stops fetching it again.
     */
    public String olkVersion;

    /**
     * Fetched lazily and retried on each call while it is still null.
     */
    public Object olkManager;
    /**
     * Created once by registerCallback, so the Handler captured on the first registration stays in
     * use.
     */
    public Object olkCallbackProxy;

    public boolean registered;
    /**
     * Set by HeartbeatSession after a successful establish and cleared by its stop. It is invoked
     * with 0 when binder_died arrives.
     */
    public Consumer<Integer> callback;

    /**
     * The context and Handler from the first call are kept; arguments of later calls are ignored.
     */
    public static OlkHeartbeatBridge getInstance(Context context, Handler handler) {
        if (INSTANCE == null) {
            synchronized (OlkHeartbeatBridge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OlkHeartbeatBridge(context, handler);
                }
            }
        }
        return INSTANCE;
    }

    public OlkHeartbeatBridge(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The auth reply handler runs on the same Looper as the supplied Handler, so authPassed is
        // written on that thread.
        this.messenger = new Messenger(new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                // A reply without result_code reads as 0, which counts as a failed authentication.
                int resultCode = data.getInt("result_code");
                Log.i(TAG, "handle olk auth result code:" + resultCode);
                if (resultCode == AUTH_SUCCESS_CODE) {
                    authPassed = true;
                } else {
                    authPassed = false;
                }
            }
        });
    }

    /**
     * Hands the messenger's binder to a content provider's auth call, with the token as the
     * argument. The outcome comes back later to the messenger's handler. Only RuntimeException is
     * caught and logged.
     */
    public static void callAuth(Context context, Messenger messenger, String token) {
        Bundle bundle = new Bundle();
        bundle.putBinder("callback", messenger.getBinder());
        String call = "auth";
        Uri uri = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
        try {
            context.getContentResolver().call(uri, call, token, bundle);
        } catch (RuntimeException r) {
            Log.e(TAG, "failed to call olk auth due to e:" + r);
        }
    }

    public void authenticate() {
        callAuth(context, messenger, "OLK_CLIENT");
    }

    /**
     * Returns the manager's version string, or "" on any failure; the empty result lets
     * isVersionSupported try again on a later call.
     */
    public final String getVersion() {
        try {
            // com.oplus.network.OlkManager
            Class<?> clsOlkManager = Class.forName(CLS_OLK_MANAGER);
            Method method = clsOlkManager.getMethod(METHOD_GET_VERSION);
            method.setAccessible(true);
            if (olkManager == null) {
                olkManager = getOlkManager();
            }
            if (olkManager != null) {
                return (String) method.invoke(olkManager);
            } else {
                Log.e(TAG, "failed to call olk get version due to olk manager is null!");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to call olk get version due to e:" + e);
        }
        return "";
    }

    /**
     * Builds a Proxy for the callback interface and registers it with the manager for the given
     * type. The registration call returns an int where 0 means success. A null class loader, a
     * null manager, a non-zero code or any exception all yield false.
     */
    public final boolean registerCallback(int type, Handler handler) {
        try {
            Class<?> managerCls = Class.forName(CLS_OLK_MANAGER);
            Class<?> olkCallbackCls = Class.forName(CLS_OLK_CALLBACK);
            ClassLoader loader = olkCallbackCls.getClassLoader();
            if (loader != null) {
                if (olkCallbackProxy == null) {
                    olkCallbackProxy = Proxy.newProxyInstance(loader, new Class[] { olkCallbackCls },
                            new OlkCallbackHandler(handler));
                }
                Method method = managerCls.getMethod(METHOD_REGISTER_CALLBACK, int.class, olkCallbackCls);
                method.setAccessible(true);
                if (olkManager == null) {
                    olkManager = getOlkManager();
                }
                if (olkManager != null) {
                    int err = (int) method.invoke(olkManager, type, olkCallbackProxy);
                    if (err == 0) {
                        return true;
                    } else {
                        Log.e(TAG, "failed to call olk register callback due to err id:" + err);
                    }
                } else {
                    Log.e(TAG, "failed to call olk register callback due to olk manager is null!");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to call olk register callback due to e:" + e);
        }
        return false;
    }

    /**
     * Receives every call made on the callback proxy. Only onChanged with exactly one non-empty
     * Bundle is acted on, and each call returns null.
     */
    public final class OlkCallbackHandler implements InvocationHandler {

        public final Handler handler;

        public OlkCallbackHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (handler == null) {
                return null;
            }
            String methodName = method.getName();
            Log.d(TAG, "invoke olk callback method:" + methodName);
            if (methodName.equals(METHOD_ON_CHANGED)) {
                if (args != null && args.length == 1) {
                    Bundle bundle = (Bundle) args[0];
                    if (bundle != null && !bundle.isEmpty()) {
                        String function = bundle.getString(HeartbeatSession.KEY_FUNCTION);
                        if (TextUtils.isEmpty(function)) {
                            Log.e(TAG, "failed to invoke olk callback method due to invalid function!");
                            return null;
                        }
                        if (function.equals(HeartbeatSession.FUNC_HEARTBEAT_EVENT)) {
                            // The event code inside the Bundle becomes Message.what, so the
                            // manager's switch handles it exactly like events the session posts
                            // itself.
                            Message message = handler.obtainMessage(bundle.getInt(HeartbeatSession.KEY_EVENT));
                            message.obj = bundle;
                            handler.sendMessage(message);
                        } else if (function.equals(HeartbeatSession.FUNC_BINDER_DIED)) {
                            if (callback != null) {
                                // binder_died goes only to the session's Consumer, which then
                                // builds its own indicated-pause event.
                                callback.accept(0);
                            }
                        } else {
                            Log.e(TAG, "failed to invoke olk callback method due to unknown function:" + function);
                        }
                    } else {
                        Log.e(TAG, "failed to invoke olk callback method due to invalid bundle!");
                    }
                } else {
                    Log.e(TAG, "failed to invoke olk callback method due to invalid args!");
                }
            }
            return null;
        }
    }

    /**
     * Calls the manager's static getInstance(Context) and returns null if reflection or the call
     * fails.
     */
    public final Object getOlkManager() {
        Object manager = null;
        try {
            Class<?> clsOlkManager = Class.forName(CLS_OLK_MANAGER);
            Method method = clsOlkManager.getMethod(METHOD_GET_INSTANCE, Context.class);
            manager = method.invoke(null, context);
        } catch (Exception e) {
            Log.e(TAG, "failed to get olk manager instance due to e:" + e);
        }
        return manager;
    }

    /**
     * Writes the operation name into the caller's Bundle before invoking, so that Bundle carries
     * both the arguments and the name. Returns null when the manager can't be obtained or the call
     * throws.
     */
    public final Bundle request(String method, Bundle ret) {
        try {
            // com.oplus.network.OlkManager
            Class<?> managerCls = Class.forName(CLS_OLK_MANAGER);
            Method reqMethod = managerCls.getMethod(METHOD_OLK_REQUEST, Bundle.class);
            reqMethod.setAccessible(true);
            if (olkManager == null) {
                olkManager = getOlkManager();
            }
            if (olkManager != null) {
                ret.putString(HeartbeatSession.KEY_FUNCTION, method);
                return (Bundle) reqMethod.invoke(olkManager, ret);
            } else {
                Log.e(TAG, "failed to call olk request due to olk manager is null!");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to call olk request due to e:" + e);
        }
        return null;
    }

    /**
     * 1. 判断OLK鉴权是否通过
     * 2. 判断OLK SDK版本是否满足
     * 3. 请求查询心跳代理是否可用
     */
    public boolean isHeartbeatEnabled() {
        if (!authPassed) {
            Log.e(TAG, "failed to get heartbeat agent enabled due to invalid olk auth!");
            return false;
        }
        if (!isVersionSupported()) {
            Log.e(TAG, "failed to get heartbeat agent enabled due to invalid olk version:" + olkVersion);
            return false;
        }

        Bundle ret = new Bundle();
        // The request Bundle carries only the function name.
        ret = request(METHOD_CHECK_AVAILABLE, ret);
        if (ret == null || ret.isEmpty()) {
            Log.e(TAG, "failed to get heartbeat agent enabled due to invalid ret!");
            return false;
        }

        // The literal "result" is the same key as HeartbeatSession.KEY_RESULT.
        int err = ret.getInt("result", -1);
        if (err == 0) {
            return true;
        }
        Log.e(TAG, "failed to get heartbeat agent enabled due to err id:" + err);
        return false;
    }

    /**
     * Unlike isHeartbeatEnabled, this skips the auth and version checks and asks the agent
     * directly.
     */
    public boolean isDynamicCycleEnabled() {
        Bundle ret = new Bundle();
        ret = request(METHOD_IS_HEARTBEAT_DYNAMIC_CYCLE_ENABLED, ret);
        if (ret == null || ret.isEmpty()) {
            Log.e(TAG, "failed to get heartbeat agent dynamic cycle enabled due to invalid ret!");
            return false;
        }

        int err = ret.getInt("result", -1);
        if (err == 0) {
            return true;
        }
        Log.e(TAG, "failed to get heartbeat agent dynamic cycle enabled due to err id:" + err);
        return false;
    }

    public Bundle establishAgent(Bundle ret) {
        return request(METHOD_ESTABLISH, ret);
    }

    /**
     * Returns the agent's result, or -1 when there was no reply or it had no result. pauseAgent
     * and resumeAgent follow the same pattern.
     */
    public int stopAgent(String proxyKey) {
        Bundle bundle = new Bundle();
        bundle.putString(HeartbeatSession.KEY_PROXY_KEY, proxyKey);

        bundle = request(METHOD_STOP, bundle);
        if (bundle != null) {
            return bundle.getInt("result", -1);
        }
        return -1;
    }

    public int pauseAgent(String proxyKey) {
        Bundle bundle = new Bundle();
        bundle.putString(HeartbeatSession.KEY_PROXY_KEY, proxyKey);

        bundle = request(METHOD_PAUSE, bundle);
        if (bundle != null) {
            return bundle.getInt("result", -1);
        }
        return -1;
    }

    public int resumeAgent(String proxyKey) {
        Bundle bundle = new Bundle();
        bundle.putString(HeartbeatSession.KEY_PROXY_KEY, proxyKey);

        bundle = request(METHOD_RESUME, bundle);
        if (bundle != null) {
            return bundle.getInt("result", -1);
        }
        return -1;
    }

    public void setCallback(Consumer<Integer> callback) {
        this.callback = callback;
    }

    /**
     * The boolean is kept in registered and also returned.
     */
    public boolean registerOlkCallback() {
        //注册modem心跳的OLK回调
        registered = registerCallback(
                8,
                handler);
        return registered;
    }

    public void clearCallback() {
        callback = null;
    }

    /**
     * Posts the Bundle as message.obj with the event code as what; a null Bundle is dropped.
     */
    public void sendEvent(int message, Bundle bundle) {
        if (bundle != null) {
            Message msg = handler.obtainMessage(message);
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    /**
     * Once a version has passed, later calls return true immediately.
     */
    public final boolean isVersionSupported() {
        if (versionSupported) {
            return true;
        }
        // Parsing happens only when no version is cached. A cached version that failed earlier
        // keeps returning false without being fetched again.
        if (TextUtils.isEmpty(olkVersion)) {
            olkVersion = getVersion();
            try {
                String pattern = "([0-9]+).([0-9]+)";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(olkVersion);
                // Each match is checked, and any passing match sets the flag. Example: "1.5" gives
                // main 1 and micro 5 and passes; "1.4" fails; "2.0" passes because any main
                // version above 1 passes.
                while (m.find()) {
                    int mainVersion = Integer.parseInt(m.group(1));
                    int microVersion = Integer.parseInt(m.group(2));
                    if (mainVersion > 1) {
                        Log.i(TAG, "matching olk version:" + olkVersion + " successfully!");
                        versionSupported = true;
                    } else if (mainVersion == OLK_MIN_SUPPORT_MAIN_VERSION
                            && microVersion >= OLK_MIN_SUPPORT_MICRO_VERSION) {
                        Log.i(TAG, "matching olk version:" + olkVersion + " successfully!");
                        versionSupported = true;
                    } else {
                        Log.e(TAG, "failed to match olk version due to invalid version:" + olkVersion);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to match olk version due to e:" + e);
            }
        }
        return versionSupported;
    }
}
