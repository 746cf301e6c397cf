/*
 * Runs as an invisible activity that receives a card click intent, turns it into a setting change
 * or a card task action, and closes itself at once. Both onCreate and onNewIntent hand the intent
 * to handleCustomOperation and then call finish, which turns off the close animation.
 * handleCustomOperation reads the entrance, track id, click event JSON and message type from the
 * extras. It normalizes the entrance label, using the keyguard state for notification clicks, then
 * dispatches to LiquidSettingSwitchManager or LiquidTaskManager.
 */
package com.heytap.mcs.liquid.card.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.log.McsLog;
import app.notification.ExceptionLogHelper;

import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;

import liquid.dispatch.LiquidTaskManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LiquidTransparentActivity extends Activity {
    public static final String BODY_CLICK = "body_click";
    public static final String BUTTON_CLICK = "button_click";
    public static final String CARD_ENTRANCE = "cardEntrance";
    public static final String MESSAGE_CLICK_EVENT = "messageClickEvent";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String TAG = LiquidTransparentActivity.class.getSimpleName();
    public static final String TRACK_ID = "trackId";

    /**
     * Does nothing unless the intent carries a data URI. The values themselves come from the
     * extras bundle. Any failure while reading them, including a missing bundle, is logged by the
     * outer catch and otherwise dropped.
     */
    public final void handleCustomOperation(Intent intent) {
        if (intent != null && intent.getData() != null) {
            try {
                BaseBundle extras = intent.getExtras();
                String cardEntrance = extras.getString(CARD_ENTRANCE);
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "handleCustomOperation result = cardEntrance: " + cardEntrance);
                }
                // "Notification" becomes "keyguard" while the device is locked and
                // "notification_bar" otherwise. "StatusBar" becomes "status_bar". Any other value,
                // including null, passes through unchanged.
                if ("Notification".equals(cardEntrance)) {
                    if (isDeviceLocked(this)) {
                        cardEntrance = "keyguard";
                    } else {
                        cardEntrance = "notification_bar";
                    }
                } else if ("StatusBar".equals(cardEntrance)) {
                    cardEntrance = "status_bar";
                }
                String trackId = extras.getString(TRACK_ID);
                String messageClickEvent = extras.getString(MESSAGE_CLICK_EVENT);
                String messageType = extras.getString(MESSAGE_TYPE);
                // The empty default means a missing or malformed messageClickEvent matches neither
                // click constant below, so no task action runs. For example,
                // {"actionParams":"button_click"} yields "button_click" and pauses the task.
                String actionParams = "";
                try {
                    if (messageClickEvent != null) {
                        actionParams = new JSONObject(messageClickEvent).optString("actionParams");
                    }
                } catch (JSONException e) {
                    if (McsLog.logEnabled) {
                        McsLog.errorWithLineTag(TAG);
                    }
                }
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "handleCustomOperation result = cardEntrance: " + cardEntrance + " Processed: " + trackId + " messageClickEvent: " + actionParams + " messageBodyType: " + messageType);
                }
                if (messageType == null) {
                    return;
                }
                // The downloadSwitch type takes priority over actionParams. For any other type, a
                // body click cancels and a button click pauses the task identified by trackId and
                // the normalized entrance.
                if (messageType.equals("downloadSwitch")) {
                    LiquidSettingSwitchManager.getInstance().openDownloadSwitch();
                } else if (BODY_CLICK.equals(actionParams)) {
                    LiquidTaskManager.getInstance().cancelCardTask(trackId, cardEntrance);
                } else if (BUTTON_CLICK.equals(actionParams)) {
                    LiquidTaskManager.getInstance().pauseCardTask(trackId, cardEntrance);
                }
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    ExceptionLogHelper.logException(e, new StringBuilder("handleCustomOperation exception: "), TAG);
                }
            }
        }
    }

    /**
     * Returns false for a null context or when no keyguard service is returned, so notification
     * clicks are then labelled notification_bar.
     */
    public static boolean isDeviceLocked(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return (keyguardManager != null && keyguardManager.isKeyguardLocked());
    }

    // Shrinks the window to a 1x1 pixel at the top-left corner so the activity stays invisible.
    public final void configureWindow() {
        Window window = getWindow();
        window.setGravity(8388659);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = 1;
        attributes.height = 1;
        window.setAttributes(attributes);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources suppress the exit transition, so the closing of this invisible
        // activity is not seen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "LiquidTransparentActivity onCreate");
        }
        // The whole job runs synchronously inside onCreate, and the activity finishes before it
        // shows any content.
        configureWindow();
        handleCustomOperation(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the one
        // that created the activity. The window setup from onCreate is not repeated here.
        setIntent(intent);
        handleCustomOperation(intent);
        finish();
    }
}
