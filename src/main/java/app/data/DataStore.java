/*
 * Contract for a store of DownloadInfo records keyed by string id, offering whole-map, single-item
 * and varargs batch reads, puts, replacements and removals.
 */
package app.data;

import java.util.Map;

import app.download4.DownloadInfo;

public interface DataStore {

    Map<String, DownloadInfo> getAll();
    void putAll(Map<String, DownloadInfo> items);
    void replaceAll(Map<String, DownloadInfo> items);

    DownloadInfo getItem(String id);
    void putItem(String id, DownloadInfo item);
    void replaceItem(String id, DownloadInfo item);
    DownloadInfo removeItem(String id);

    Map<String, DownloadInfo> getItems(String... ids);
    Map<String, DownloadInfo> removeItems(String... ids);

}
