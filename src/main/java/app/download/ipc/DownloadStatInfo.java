package app.download.ipc;

import com.heytap.market.external.download.api.ZendaLioStatus;

import compat.annotations.n0_2;
import k7.c_2;

import java.util.Map;

public class DownloadStatInfo{
    /**
     * Download statistics information.
     */
    @c_2("statMap")
    @n0_2
    private Map<String,String> statMap;

    /**
     * Download package name.
     */
    @c_2("pkgName")
    @n0_2
    private String pkgName;

    /**
     * Download status.
     */
    @c_2("downloadStatus")
    @n0_2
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
    @n0_2
    public ZendaLioStatus getDownloadStatus() {
        return downloadStatus;
    }


    public void setFailedCode(int failedCode) {
        this.failedCode = failedCode;
    }

    public void setDownloadStatus(@n0_2 ZendaLioStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setPkgName(@n0_2 String pkgName) {
        this.pkgName = pkgName;
    }

    public void setStatMap(@n0_2 Map<String, String> statMap) {
        this.statMap = statMap;
    }

    /**
     * 0 unless setFailedCode was called.
     */
    public int getFailedCode() {
        return failedCode;
    }

    @n0_2
    public String getPkgName() {
        return pkgName;
    }

    @n0_2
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
