package com.heytap.mcs.init.reveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.McsApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


@RunWith(RobolectricTestRunner.class)
public class RevealInitServiceTest {

    private static Intent revealAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && RevealInitService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** A reveal alarm that finds setup unfinished before the start arms the next one, for that reason. */
    @Test
    public void alarmBeforeSetupRearmsForSetup() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        McsApplicationTest.awaitStartup();
        Settings.Secure.putInt(application.getContentResolver(), "user_setup_complete", 0);
        BaseApplication.initialized = false;
        try {
            InitRevealStrategyManager.getInstance().scheduleNextAlarm(InitRevealStrategyManager.RevealReason.NETWORK_UNAVAILABLE);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
            Intent fired = revealAlarm(alarms);

            Robolectric.buildService(RevealInitService.class, fired).create().startCommand(0, 1);

            Intent next = revealAlarm(alarms);
            assertEquals(4122, next.getIntExtra("message", 0));
            assertEquals(InitRevealStrategyManager.RevealReason.DEVICE_NOT_PROVISIONED,
                    next.getIntExtra(InitRevealStrategyManager.EXTRA_REVEAL_REASON, -1));
        } finally {
            InitRevealStrategyManager.getInstance().checkAndReleaseAlarmIfNeeded();
            BaseApplication.initialized = true;
        }
    }
}
