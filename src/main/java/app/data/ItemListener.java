/*
 * Callback contract for receiving loaded, updated and removed DownloadInfo maps, plus single-item
 * put, replace and add calls keyed by id.
 */
package app.data;

import java.util.Map;

import app.download4.DownloadInfo;

public interface ItemListener {
    void onDataLoaded(Map<String, DownloadInfo> items);
    void onDataUpdated(Map<String, DownloadInfo> items);
    void onDataRemoved(Map<String, DownloadInfo> items);

    void putItem(String id, DownloadInfo item);
    void replaceItem(String id, DownloadInfo item);
    void addItem(String s, DownloadInfo item);
}
