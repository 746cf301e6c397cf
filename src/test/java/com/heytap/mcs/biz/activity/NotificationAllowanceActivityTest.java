package com.heytap.mcs.biz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.AppResources;
import taldalor.api.AlertStatusKeys;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationAllowanceActivityTest {

    private static int answer(int buttonText) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = AlertStatusKeys.getAlertStatusKey("com.example.app", context);
        EnvConfigStore.getInstance().putAlertInt(key, -5);
        ActivityController<NotificationAllowanceActivity> controller = Robolectric.buildActivity(NotificationAllowanceActivity.class,
                new Intent().putExtra("appPackage", "com.example.app")).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String text = context.getString(buttonText);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (text.equals(button.getText().toString())) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1200 && EnvConfigStore.getInstance().getAlertInt(key, -5) == -5; i++) {
            Thread.sleep(50);
        }
        assertTrue(controller.get().isFinishing());
        return EnvConfigStore.getInstance().getAlertInt(key, -5);
    }

    /** The allow button stores approval (1) for the package, the deny button denial (-1); either closes the screen. */
    @Test
    public void buttonsStoreTheAnswer() throws Exception {
        assertEquals(1, answer(AppResources.ResString.notification_dialog_positive));
        assertEquals(-1, answer(AppResources.ResString.notification_dialog_negative));
    }
}
