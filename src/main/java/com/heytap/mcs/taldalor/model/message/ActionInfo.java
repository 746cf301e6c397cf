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
    public String intent;
    public String className;

    public ActionInfo() {
    }

    public ActionInfo(int type, String activity, String url, String params, String packageName) {
        this.type = type;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.packageName = packageName;
    }

    /**
     * The form a caller of the download service gives: an intent action, the package, the
     * activity or class, or a web url.
     */
    public ActionInfo(String intent, String packageName, String activity, String className, String url) {
        this.intent = intent;
        this.packageName = packageName;
        this.activity = activity;
        this.className = className;
        this.url = url;
    }

    @Override
    public String toString() {
        return "ActionInfo{type=" + type + ", activity=" + activity + ", url=" + url + ", params=" + params
                + ", packageName=" + packageName + ", intent=" + intent + ", className=" + className + "}";
    }
}
