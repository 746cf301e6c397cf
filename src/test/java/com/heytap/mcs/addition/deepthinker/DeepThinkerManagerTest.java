/*
 * Checks that the location fences registered by DeepThinkerManager follow the switched-on POI
 * scenes, and are only registered while a city list is configured and the switch is on. Each step
 * runs on a worker thread joined right away, so registration has finished by the time the
 * assertion reads manager.fence.
 */
package com.heytap.mcs.addition.deepthinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepThinkerManagerTest {

    /** Off the main looper, so that the fences are registered inline. */
    private static void inWorker(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join();
    }

    @Test
    public void fencesFollowTheSwitchedOnScenesWhileACityIsConfigured() throws Exception {
        DeepThinkerManager manager = DeepThinkerManager.getInstance();
        Map<String, Boolean> scenes = new HashMap<>();
        scenes.put("home", true);
        scenes.put("office", false);

        // Scenes alone register nothing while no city is configured.
        inWorker(() -> manager.updatePoiScenes(scenes));
        assertFalse(manager.fence.isRegistered());

        // Once a city is configured, the fences register and cover only "home", because "office"
        // was switched off.
        inWorker(() -> manager.updateCityConfig("[\"Shenzhen\"]", 1L));
        assertTrue(manager.fence.isRegistered());
        assertEquals(Collections.singletonList("home"), manager.fence.getActiveScenes());

        // Turning the switch off unregisters the fences, even though scenes and city stay
        // configured.
        inWorker(() -> manager.setSwitchEnabled(false));
        assertFalse(manager.fence.isRegistered());
    }
}
