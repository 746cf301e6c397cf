/*
 * A plain holder for one notification button's label, type and click target.
 * CountDownConverter.toButtonMessage fills it from the protocol Button, and
 * MessageExtInfo.updateDownloadCompleteMessage reads it back through the getters when it rebuilds
 * the download-complete message.
 */
package com.heytap.mcs.taldalor.model.message;

/**
 * One button of a notification, kept with the message as JSON.
 */
public class ButtonMessage {
    public static final int DEFAULT_BUTTON_TYPE = 0;
    /**
     * A button that opens the notification permission page.
     */
    public static final int PERMISSION_PAGE_BUTTON_TYPE = 1;

    public String name;
    /**
     * Nothing here limits this to the two constants above; any int given to setType or copied by
     * the converter is stored.
     */
    public int type;
    /**
     * The flat click fields and actionInfo are kept side by side; the converter fills both, and
     * actionInfo may be null while these are set.
     */
    public int clickActionType;
    public String clickActionActivity;
    public String clickActionUrl;
    public String actionParameters;
    public String actionPackageName;
    /**
     * Null unless the protocol button carried an action, since the converter checks hasAction
     * before building one.
     */
    public ActionInfo actionInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClickActionType() {
        return clickActionType;
    }

    public void setClickActionType(int clickActionType) {
        this.clickActionType = clickActionType;
    }

    public String getClickActionActivity() {
        return clickActionActivity;
    }

    public void setClickActionActivity(String clickActionActivity) {
        this.clickActionActivity = clickActionActivity;
    }

    public String getClickActionUrl() {
        return clickActionUrl;
    }

    public void setClickActionUrl(String clickActionUrl) {
        this.clickActionUrl = clickActionUrl;
    }

    public String getActionParameters() {
        return actionParameters;
    }

    public void setActionParameters(String actionParameters) {
        this.actionParameters = actionParameters;
    }

    public String getActionPackageName() {
        return actionPackageName;
    }

    public void setActionPackageName(String actionPackageName) {
        this.actionPackageName = actionPackageName;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }
}
