package com.heytap.mcs.taldalor.model.message;

/**
 * Where a click leads: the action type, the activity, the url, its parameters and the target
 * package, as the push server sends them.
 */
public class ActionInfo {
    public int type;
    public String activity;
    public String url;
    public String params;
    public String packageName;

    public ActionInfo() {
    }

    public ActionInfo(int type, String activity, String url, String params, String packageName) {
        this.type = type;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ActionInfo{type=" + type + ", activity=" + activity + ", url=" + url + ", params=" + params
                + ", packageName=" + packageName + "}";
    }
}
