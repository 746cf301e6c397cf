/*
 * Lazily creates one shared manager that keeps the fence switch, city list and POI scene map from
 * stored config, and builds a client and a Fence on top of it. The switch, city and POI update
 * methods change that state and then call registerFence. registerFence needs API 33 or later, the
 * switch on and a non-empty city list. When those hold, it registers the fences off the main
 * thread unless they are already registered or registering and no retry was asked for. When they
 * fail while the fence is registered, it unregisters all fences and reports the reason.
 */
package com.heytap.mcs.addition.deepthinker;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.utils.ThreadUtils;
import com.oplus.deepthinker.sdk.app.awareness.AwarenessFenceClient;
import com.oplus.deepthinker.sdk.app.awareness.a_2;
import com.oplus.deepthinker.sdk.app.e_2;
import com.oplus.deepthinker.sdk.app.k_2;

import app.config7.ConfigManager;
import info.DeepThinkerInfo;
import app.log.McsLog;
import app.notification.IntLogHelper;
import threading.NamedThreadFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class DeepThinkerManager {

    /**
     * Starts from config key "deepThinkerSwitch" (default true); setSwitchEnabled overwrites it
     * later.
     */
    public boolean switchEnabled = false;
    public List<String> cityList = null;
    public Map<String, Boolean> poiScenes = null;
    public final Fence fence;

    public final k_2 deepThinkerClient;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built manager.
     */
    public static volatile DeepThinkerManager instance = null;
    public static final String TAG = "DeepThinkerManager";

    /** Result of checking whether the fences may be registered. */
    public @interface CanRegisterStatus {
        public static final int CAN_REGISTER = 0;
        public static final int CITY_LIST_EMPTY = 2;
        public static final int SWITCH_OFF = 1;
    }

    public DeepThinkerManager(Context context) {
        this.switchEnabled = ConfigManager.getInstance().getBooleanOrDefault("deepThinkerSwitch", true);
        cityList = DeepThinkerConfigStore.getInstance().getCityConfigList();
        poiScenes = DeepThinkerConfigStore.getInstance().getPoiSceneConfigMap();
        // The thread must be started before getLooper, so the Handler given to the engine has a
        // live looper.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Engine work runs on a fixed pool of three named threads.
        e_2 sdkEngine = new e_2(context, Executors.newFixedThreadPool(3, new NamedThreadFactory(
                "McsDepThink")), new Handler(handlerThread.getLooper()));
        k_2 client = new k_2(context);
        this.deepThinkerClient = client;
        // The client gets sdkEngine.o() before it is passed to a_2.c, so the fence client is built
        // on an already set-up client.
        client.g(sdkEngine.o());
        AwarenessFenceClient fenceClient = a_2.c(
                context, client);
        this.fence = new Fence(fenceClient);
    }

    public static DeepThinkerManager getInstance() {
        if (instance == null) {
            synchronized (DeepThinkerManager.class) {
                if (instance == null) {
                    instance = new DeepThinkerManager(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * The returned values match CanRegisterStatus. The switch is checked first, so if the switch
     * is off and the list is empty the result is 1, not 2.
     */
    @CanRegisterStatus
    public final int checkCanRegister() {
        if (!switchEnabled) {
            return 1;
        }
        List<String> list = cityList;
        if (list == null || list.isEmpty()) {
            return 2;
        }
        return 0;
    }

    public boolean containsCity(String city) {
        return cityList.contains(city);
    }

    public DeepThinkerInfo getDeepThinkerInfo() {
        k_2 deepThinkerClient = this.deepThinkerClient;
        if (deepThinkerClient != null) {
            return deepThinkerClient.z();
        }
        return null;
    }

    public void registerFence(boolean isRetryRegister) {
        int osVersion = Build.VERSION.SDK_INT;
        // Below API 33 the call only logs; nothing is registered or unregistered.
        if (osVersion < 33) {
            IntLogHelper.logWithInt("registerFence: osVersion = ", osVersion,
                    "DeepThinkerManager");
            return;
        }
        int canRegisterStatus = checkCanRegister();
        IntLogHelper.logWithInt("registerFence: canRegisterCheck = ",
                canRegisterStatus, "DeepThinkerManager");
        if (canRegisterStatus == 0) {
            boolean isRegisteringOrRegistered = fence.isRegistered() || fence.isRegistering();
            // Registers when nothing is registered or in progress, or when a retry forces it. For
            // example, registered with isRetryRegister true registers again with the current
            // poiScenes.
            if (!isRegisteringOrRegistered || isRetryRegister) {
                // On the main looper, registration is handed to the fixed executor. On any other
                // thread it runs inline on the caller.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ThreadUtils.executeFixed(new Runnable() {
                        @Override
                        public void run() {
                            fence.registerFences(poiScenes);
                        }
                    });
                    return;
                } else {
                    fence.registerFences(poiScenes);
                    return;
                }
            }
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG,
                        "registerFence: isRegistered = " + fence.isRegistered() + " isRegistering=" + fence.isRegistering() + " isRetryRegister=" + isRetryRegister);
                return;
            }
            return;
        }
        // Not eligible: acts only if fences are registered. It unregisters them through
        // isFenceInProgress and reports "switch_off" for status 1 or "city_list_empty" for status
        // 2.
        if (fence.isRegistered()) {
            boolean isInProgress = isFenceInProgress();
            if (canRegisterStatus == 1) {
                OplusStatistics.onDeepThinkerUnRegister(BaseApplication.getAppContext(), isInProgress, "switch_off", fence.getActiveScenes());
            } else if (canRegisterStatus == 2) {
                OplusStatistics.onDeepThinkerUnRegister(BaseApplication.getAppContext(), isInProgress, "city_list_empty", fence.getActiveScenes());
            }
        }
    }

    /**
     * The result is whatever unregisterAllFences returns, and calling this unregisters every
     * fence.
     */
    public boolean isFenceInProgress() {
        return fence.unregisterAllFences();
    }

    public void updateCityConfig(String config, long version) {
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion < 33) {
            IntLogHelper.logWithInt("updateDtCityConfig: osVersion = ", osVersion,
                    "DeepThinkerManager");
            return;
        }
        // The list is re-read from the store after saving, so the in-memory list matches the
        // store's parsed form.
        DeepThinkerConfigStore.getInstance().setCityConfigVersion(version);
        DeepThinkerConfigStore.getInstance().setCityConfigList(config);
        cityList = DeepThinkerConfigStore.getInstance().getCityConfigList();
        McsLog.debugTagged(TAG, "updateDtCityConfig: oldVersion = " + DeepThinkerConfigStore.getInstance().getVersion() + " version = " + version);
        // No retry, so an existing registration is kept. If the new list is empty, a registered
        // fence is unregistered instead.
        registerFence(false);
    }

    public void setSwitchEnabled(Boolean enabled) {
        // Switching off unregisters a registered fence; switching on registers if nothing is
        // registered yet.
        this.switchEnabled = enabled;
        registerFence(false);
    }

    public void updatePoiScenes(Map<String, Boolean> map) {
        int i = Build.VERSION.SDK_INT;
        if (i < 33) {
            IntLogHelper.logWithInt("registerFence: osVersion = ", i,
                    "DeepThinkerManager");
            return;
        }
        if (map == null) {
            McsLog.debugTagged(TAG, "registerFence: poiMap is null");
            return;
        }
        Map<String, Boolean> poiScene = DeepThinkerConfigStore.getInstance().getPoiSceneConfigMap();
        // Compares string forms, so the same entries in a different iteration order count as a
        // change.
        if (poiScene != null && poiScene.toString().equals(map.toString())) {
            McsLog.debugTagged(TAG, "registerFence: not need update poi scene config");
            return;
        }
        DeepThinkerConfigStore.getInstance().setPoiSceneConfigMap(map);
        poiScenes = map;
        // Retry forces re-registration so the new scenes take effect even when fences are already
        // registered.
        registerFence(true);
    }
}
