/*
 * Carries a snapshot of one download task: package name, status code, progress percent, total
 * size, speed, error code and a caller trace id. Instances are filled through the constructors or
 * setters. They are handed to BaseDownloadListener subclasses and to the DownloadManager cache,
 * keyed by package name. Equality compares toString output, so two instances are equal exactly
 * when every field prints the same.
 */
package app.download4;

public class DownloadInfo {

    /**
     * The error codes -10001 to -10009 are declared as constants here, but errorCode is a plain
     * int and nothing in this class checks it against them.
     */
    public static final int ERROR_CODE_10001 = -10001;

    public static final int ERROR_CODE_10002 = -10002;

    public static final int ERROR_CODE_10003 = -10003;

    public static final int ERROR_CODE_10004 = -10004;

    public static final int ERROR_CODE_10005 = -10005;

    public static final int ERROR_CODE_10006 = -10006;

    public static final int ERROR_CODE_10007 = -10007;

    public static final int ERROR_CODE_10008 = -10008;

    public static final int ERROR_CODE_10009 = -10009;

    private String pkgName;
    private int status;
    private float percent;
    private long totalLength;
    private long speed;
    private int errorCode;
    private String clientTraceId;

    public DownloadInfo(){
    }

    /**
     * The int argument is discarded, so the result matches the no-arg constructor: null strings
     * and zero numbers.
     */
    public DownloadInfo(int ignored) {
    }

    public DownloadInfo(String pkgName, int status, float percent, long totalLength, long speed, int errorCode) {
        // The six-argument form stores an empty string, not null, as the trace id.
        this(pkgName, status, percent, totalLength, speed, errorCode, "");
    }

    public DownloadInfo(String pkgName, int status, float percent, long totalLength, long speed, int errorCode, String clientTraceId) {
        this.pkgName = pkgName;
        this.status = status;
        this.percent = percent;
        this.totalLength = totalLength;
        this.speed = speed;
        this.errorCode = errorCode;
        this.clientTraceId = clientTraceId;
    }

    /**
     * 获取客户端自定义TraceId
     * @return
     */
    public String getClientTraceId() {
        return clientTraceId;
    }

    /**
     * 获取错误码
     * @return
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取百分比
     * @return
     */
    public float getPercent() {
        return percent;
    }

    /**
     * 获取下载任务别名
     *
     * @return
     */
    public String getPkgName() {
        return pkgName;
    }
    
    /**
     * 获取速度
     * @return
     */
    public long getSpeed() {
        return speed;
    }

    @Override
    public boolean equals(Object o) {
        // Any object whose toString yields the same text compares equal, even if it is not a
        // DownloadInfo. A null argument gives false.
        return null != o && toString().equals(o.toString());
    }

    /**
     * 获取下载状态码
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取总大小
     * @return
     */
    public long getTotalLength() {
        return totalLength;
    }

    public void setClientTraceId(String clientTraceId) {
        this.clientTraceId = clientTraceId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * 设置packagename
     * @param pkgName
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", status=" + status +
                ", percent=" + percent +
                ", totalLength=" + totalLength +
                ", speed=" + speed +
                ", errorCode=" + errorCode +
                ", clientTraceId='" + clientTraceId + '\'' +
                '}';
    }
}
