package com.heytap.onepush.message.bean;

/**
 * A click or accept action of a VOIP message, as the server sent it.
 */
public class OneClickAction {
    public int type;
    public String activity;
    public String url;
    public String uri;
    public String parameters;

    public int getClickActionType() {
        return type;
    }

    public String getClickActionActivity() {
        return activity;
    }

    public String getClickActionUrl() {
        return url;
    }

    public String getClickActionUri() {
        return uri;
    }

    public String getActionParameters() {
        return parameters;
    }
}
