/*
 * Mutable holder for one package's download status, failure code and a string statistics map.
 * SerializedName fixes the Gson field names, so the JSON keys stay the same if fields are renamed.
 * No constructor assigns fields, so the NonNull getters return null until their setters run, and
 * failedCode starts at 0.
 */
package app.download.ipc;

import com.heytap.market.external.download.api.ZendaLioStatus;

import androidx.annotation.NonNull;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DownloadStatInfo{
    /**
     * Download statistics information.
     */
    @SerializedName("statMap")
    @NonNull
    private Map<String,String> statMap;

    /**
     * Download package name.
     */
    @SerializedName("pkgName")
    @NonNull
    private String pkgName;

    /**
     * Download status.
     */
    @SerializedName("downloadStatus")
    @NonNull
    private ZendaLioStatus downloadStatus;

    /**
     * Download failed error code.
     */
    @SerializedName("failedCode")
    private int failedCode;

    /**
     * Gson can use this no-argument constructor when building instances from JSON.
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
     * Ignores its int argument and leaves every field at its default, just like the no-argument
     * constructor.
     */
    public DownloadStatInfo(int i) {
    }
}
