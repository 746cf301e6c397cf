package com.heytap.mcs.addition.deepthinker;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.oplus.deepthinker.sdk.app.awareness.AwarenessFenceClient;

import app.config7.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The POI scene fences registered with DeepThinker: one fence for each scene switched on, at most
 * the cloud's fence limit. The active scenes are those of the last registration; they stay after
 * the fences are removed, so that the removal can be reported with them.
 */
public class Fence {
    public static final String fenceLimitKey = "deepThinkerFenceLimit";
    private final AwarenessFenceClient client;
    private volatile List<String> activeScenes = new ArrayList<>();
    private volatile boolean registered = false;
    private volatile boolean registering = false;

    public Fence(AwarenessFenceClient client) {
        this.client = client;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isRegistering() {
        return registering;
    }

    public List<String> getActiveScenes() {
        return new ArrayList<>(activeScenes);
    }

    /**
     * Replaces the registered fences by the scenes switched on in poiScenes (none for null). Each
     * scene's result goes to statistics: 0 registered, 1 refused, 2 over the limit.
     */
    public synchronized void registerFences(Map<String, Boolean> poiScenes) {
        registering = true;
        try {
            unregisterAllFences();
            int limit = ConfigManager.getInstance().getIntOrDefault(fenceLimitKey, 100);
            List<String> scenes = new ArrayList<>();
            Map<String, Integer> results = new HashMap<>();
            if (poiScenes != null) {
                for (Map.Entry<String, Boolean> scene : poiScenes.entrySet()) {
                    if (!Boolean.TRUE.equals(scene.getValue())) {
                        continue;
                    }
                    if (scenes.size() >= limit) {
                        results.put(scene.getKey(), 2);
                    } else if (client.registerFence(scene.getKey())) {
                        scenes.add(scene.getKey());
                        results.put(scene.getKey(), 0);
                    } else {
                        results.put(scene.getKey(), 1);
                    }
                }
            }
            activeScenes = scenes;
            registered = !scenes.isEmpty();
            OplusStatistics.onDeepThinkerRegisterWithJson(BaseApplication.getAppContext(), results);
        } finally {
            registering = false;
        }
    }

    /**
     * Removes the fences of the active scenes; false when one of them could not be removed.
     */
    public synchronized boolean unregisterAllFences() {
        boolean result = true;
        if (registered) {
            for (String scene : activeScenes) {
                result &= client.unregisterFence(scene);
            }
        }
        registered = false;
        return result;
    }
}
