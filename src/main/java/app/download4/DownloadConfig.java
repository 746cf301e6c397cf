/*
 * Holds download settings as a mutable bean whose setters return this, so a whole config can be
 * built in one chained expression and then handed to DownloadManager.setConfig.
 */
package app.download4;

public class DownloadConfig {

    /**
     * DownloadManager refuses to query while key or secret is empty, so both must be set before
     * any query.
     */
    private String  key;
    private String  secret;

    private String  basePkg;
    /**
     * Defaults: autoDelApk and isolatedDownload are on, maxCount is 2, saveDir is null and
     * isAuthToken is off, until a setter changes them.
     */
    private boolean autoDelApk        = true;
    private int     maxCount          = 2;
    private String  saveDir           = null;
    private boolean isolatedDownload  = true;
    private boolean isAuthToken       = false;

    public String getKey() {
        return key;
    }

    public DownloadConfig setKey(String key) {
        this.key = key;
        return this;
    }

    public String getSecret() {
        return this.secret;
    }

    public DownloadConfig setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public String getBasePkg() {
        return basePkg;
    }

    public DownloadConfig setBasePkg(String basePkg) {
        this.basePkg = basePkg;
        return this;
    }

    public boolean isAutoDelApk() {
        return autoDelApk;
    }

    public DownloadConfig setAutoDelApk(boolean autoDelApk) {
        this.autoDelApk = autoDelApk;
        return this;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public DownloadConfig setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public DownloadConfig setSaveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public boolean isIsolatedDownload() {
        return isolatedDownload;
    }

    public DownloadConfig setIsolatedDownload(boolean isolatedDownload) {
        this.isolatedDownload = isolatedDownload;
        return this;
    }

    public boolean isAuthToken() {
        return isAuthToken;
    }

    public DownloadConfig setAuthToken(boolean authToken) {
        isAuthToken = authToken;
        return this;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, string fields inside single quotes, and a null prints
        // as the word null.
        return "DownloadConfig{" +
                "key='" + key + '\'' +
                ", secret='" + secret + '\'' +
                ", basePkg='" + basePkg + '\'' +
                ", autoDelApk=" + autoDelApk +
                ", maxCount=" + maxCount +
                ", saveDir='" + saveDir + '\'' +
                ", isolatedDownload=" + isolatedDownload +
                ", isAuthToken=" + isAuthToken +
                '}';
    }
}
