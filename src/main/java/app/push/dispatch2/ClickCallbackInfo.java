/*
 * Builds a read-only record of a notification click from an Intent's extras, filling in defaults
 * for missing or malformed values. fromIntent reads the raw extras, create normalises them and
 * decodes the jump content, and the constructor derives jumpType from actionType.
 */
package app.push.dispatch2;

import android.content.Intent;
import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.biz.statistics.data.EventDataConstants;

import app.push.message3.JumpContent;

/**
 * Every field is final and set once in the constructor; jumpType is not passed in but computed
 * from actionType.
 */
public class ClickCallbackInfo {
    public final JumpContent messageContent;
    public final String materialId;
    public final String actionPkgName;
    public final String actionType;
    public final String jumpType;
    public final int actionResult;
    public final String actionScenes;
    public final int acType;

    public ClickCallbackInfo(JumpContent messageContent, String materialId, String actionPkgName, String actionType, int acType, int actionResult, String actionScenes) {
        this.messageContent = messageContent;
        this.materialId = materialId;
        this.actionPkgName = actionPkgName;
        this.actionType = actionType;
        this.actionResult = actionResult;
        this.actionScenes = actionScenes;
        // Because it is derived here, jumpType follows actionType through
        // EventDataConstants.translateJumpType and cannot be set on its own.
        this.jumpType = EventDataConstants.translateJumpType(actionType);
        this.acType = acType;
    }


    public static final ClickCallbackInfo fromIntent(Intent data) {
        String messageContent = data.getStringExtra("messageJumpContent");
        String materialId = null;
        // The type extra defaults to -1 when absent; material_id is read only when it equals 4111,
        // and any other value leaves materialId null.
        int intExtra = data.getIntExtra("type", -1);
        if (4111 == intExtra) {
            materialId = data.getStringExtra("material_id");
        }
        String actionPkg = data.getStringExtra("actionPkgName");
        String actionType = data.getStringExtra("actionType");
        String actionResult = data.getStringExtra("McsActionResult");
        String actionScenes = data.getStringExtra("McsActionScenes");
        // acType falls back to -1 when absent and is passed on as bizCode without checks.
        int businessCode = data.getIntExtra("acType", -1);
        return create(messageContent, materialId, actionPkg, actionType, businessCode, actionResult, actionScenes);
    }

    public static final ClickCallbackInfo create(String messageContent, String materialId, String actionPkg, String type, int bizCode, String result, String actionScenesStr) {
        int actionResult;
        String actionScenes = actionScenesStr;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("com.heytap.mcs---", "click callback actionResult:" + result + ",actionScenes:" + actionScenes);
        }

        // A null or empty actionScenes becomes "1", so the stored scene is never empty.
        if (TextUtils.isEmpty(actionScenes)) {
            actionScenes = "1";
        }

        // actionResult is 100 when result is null, empty or not an int: "7" gives 7, while "abc"
        // makes parseInt throw and gives 100.
        if (!TextUtils.isEmpty(result)) {
            try {
                actionResult = Integer.parseInt(result);
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged("com.heytap.mcs---", "click callback actionResult fail:" + e);
                }

                actionResult = 100;
            }
        } else {
            actionResult = 100;
        }

        // The content string is decoded by JumpContent.fromEncryptedString; what a null or bad
        // string yields depends on that method.
        JumpContent jumpContent = JumpContent.fromEncryptedString(messageContent);
        return new ClickCallbackInfo(jumpContent, materialId, actionPkg, type, bizCode, actionResult, actionScenes);
    }
}
