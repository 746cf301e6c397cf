package app.download.ipc;

import com.heytap.market.external.download.api.ZendaLioStatus;

import androidx.annotation.NonNull;
import k7.c_2;

import java.util.Map;

public class DownloadStatInfo{
    /**
     * Download statistics information.
     */
    @c_2("statMap")
    @NonNull
    private Map<String,String> statMap;

    /**
     * Download package name.
     */
    @c_2("pkgName")
    @NonNull
    private String pkgName;

    /**
     * Download status.
     */
    @c_2("downloadStatus")
    @NonNull
    private ZendaLioStatus downloadStatus;

    /**
     * Download failed error code.
     */
    @c_2("failedCode")
    private int failedCode;

    /**
     * Leaves object fields null and failedCode 0 until the setters run.
     */
    public DownloadStatInfo() {
    }

    /**
     * @return the status of download
     */
    @NonNull
    public ZendaLioStatus getDownloadStatus() {
        return downloadStatus;
    }


    public void setFailedCode(int failedCode) {
        this.failedCode = failedCode;
    }

    public void setDownloadStatus(@NonNull ZendaLioStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setPkgName(@NonNull String pkgName) {
        this.pkgName = pkgName;
    }

    public void setStatMap(@NonNull Map<String, String> statMap) {
        this.statMap = statMap;
    }

    /**
     * 0 unless setFailedCode was called.
     */
    public int getFailedCode() {
        return failedCode;
    }

    @NonNull
    public String getPkgName() {
        return pkgName;
    }

    @NonNull
    public Map<String, String> getStatMap() {
        return statMap;
    }


    @Override
    public String toString() {
        // The text is labelled ZendaLioStatInfo, not DownloadStatInfo.
        return "ZendaLioStatInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", failedCode=" + failedCode +
                ", statMap=" + statMap +
                '}';
    }

    /**
     * The int argument is ignored, so this behaves like the no-argument constructor.
     */
    public DownloadStatInfo(int i) {
    }
}
