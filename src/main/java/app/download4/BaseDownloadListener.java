/*
 * Funnels every ItemListener callback into the single abstract onDownloadInfo hook, so subclasses
 * handle one DownloadInfo at a time whatever the event. Bulk callbacks walk the map values. Loaded
 * and put items first have their status reset to the UNINITIALIZED index. Updated, removed,
 * replaced and added items pass through unchanged.
 */
package app.download4;

import android.util.Log;

import com.heytap.market.external.download.api.ZendaLioStatus;

import java.util.Map;

import app.data.ItemListener;
import app.log5.Logger2;

public abstract class BaseDownloadListener implements ItemListener {
    public abstract void onDownloadInfo(DownloadInfo info);

    @Override
    public void onDataLoaded(Map<String, DownloadInfo> map) {
        // A null or empty map delivers nothing. A null value inside a non-empty map skips the
        // status reset but is still passed to onDownloadInfo.
        if(null!=map && !map.isEmpty()){
            for(DownloadInfo i : map.values()){
                if(Logger2.f())
                    Log.d("ondelete: ", "map start: "+ (null == i ? null : i.toString()));
                if(null != i) {
                    i.setStatus(ZendaLioStatus.UNINITIALIZED.index());
                }

                if (Logger2.b) Log.d("ondelete: ", "map end: "+ (null == i ? null : i.toString()));
                onDownloadInfo(i);
            }
        }
    }

    @Override
    public void onDataUpdated(Map<String, DownloadInfo> map) {
        if(null!=map && !map.isEmpty()){
            for(DownloadInfo i : map.values()){
                onDownloadInfo(i);
            }
        }
    }

    @Override
    public void onDataRemoved(Map<String, DownloadInfo> removed) {
        // Removal makes the same calls as an update, so a subclass cannot tell the two apart from
        // the info alone.
        onDataUpdated(removed);
    }

    @Override
    public void putItem(String name, DownloadInfo downloadInfo) {
        if(null!=downloadInfo){
            if(Logger2.f())
                Log.d("ondelete: ", "start "+ downloadInfo.toString());
            downloadInfo.setStatus(ZendaLioStatus.UNINITIALIZED.index());

            if (Logger2.b)
                Log.d("ondelete: ", "end: "+ downloadInfo.toString());
            onDownloadInfo(downloadInfo);
        }
    }

    @Override
    public void replaceItem(String name, DownloadInfo downloadInfo) {
        onDownloadInfo(downloadInfo);
    }

    @Override
    public void addItem(String name, DownloadInfo model) {
        onDownloadInfo(model);
    }

}
