/*
 * Plain mutable holder for the values LegacyCursorCallback.parseResult reads from a result row:
 * app name, package, app and version ids, redirect value, version code and name, APK size and
 * highlight.
 */
package app.download4;

@Deprecated
public class RedirectResult {

    /**
     * Not final, and nothing in this class reads it. Unset fields keep Java defaults of 0 or null,
     * not this value.
     */
    public static int DEFAULT_VALUE = 1;

    /**
     * Every field stays 0 or null until set. parseResult sets all nine.
     */
    private int redirect;
    private long appId;
    private long vId;
    private String pkg;
    private String appName;
    private int versionCode;
    private String versionName;
    private long apkSize;
    private int highlight;

    public long getApkSize() {
        return apkSize;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getHighlight() {
        return highlight;
    }

    public String getPkg() {
        return pkg;
    }

    public int getRedirect() {
        return redirect;
    }

    public long getVId() {
        return vId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setRedirect(int redirect) {
        this.redirect = redirect;
    }

    public void setVId(long vId) {
        this.vId = vId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // The printed label is RedirectResultDto, not the class name, so logs show that text.
        return "RedirectResultDto{" +
                "redirect=" + redirect +
                ", appId=" + appId +
                ", vId=" + vId +
                ", pkg='" + pkg + '\'' +
                ", appName='" + appName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", apkSize=" + apkSize +
                ", highlight=" + highlight +
                '}';
    }
}
