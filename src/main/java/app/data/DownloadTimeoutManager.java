/*
 * Keeps download records in an in-memory store and watches its own changes to track which packages
 * still have a download in PREPARE or STARTED state. Each change goes through the listener into
 * updateTask or updateAll, which edit the active set. They then either restart a single 30-second
 * delayed message or cancel it once the set is empty. When the message fires on a background
 * handler thread, every stored record still preparing or started is marked FAILED with error code
 * -10004 and written back with replaceAll. The singleton and the lazily created handler thread
 * share one lock.
 */
package app.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.market.external.download.api.ZendaLioStatus;

import app.download4.DownloadInfo;
import app.log5.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadTimeoutManager extends BaseStorage{

    public static volatile DownloadTimeoutManager instance;
    public static Object lock = new Object();
    /**
     * Turns store callbacks into active-set updates; a null value passed on means the key is
     * dropped from the active set.
     */
    public ItemListener statusListener = new ItemListener(){

        @Override
        public void onDataLoaded(Map<String, DownloadInfo> map) {
            // Loaded keys are passed on with their values, so loaded downloads in PREPARE or
            // STARTED count as active and the rest are removed.
            Map<String, DownloadInfo> changedMaps = new HashMap<>();
            if(map != null && !map.isEmpty()){
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    changedMaps.put(key, map.get(key));
                }
            }
            notifyBatchStatus(DownloadTimeoutManager.this, changedMaps);
        }

        @Override
        public void onDataUpdated(Map<String, DownloadInfo> map) {
            notifyBatchStatus(DownloadTimeoutManager.this, map);
        }

        @Override
        public void onDataRemoved(Map<String, DownloadInfo> map) {
            // Removed keys are mapped to null so updateAll drops each of them from the active set.
            Map<String, DownloadInfo> changedMaps = new HashMap<>();
            if(map != null && !map.isEmpty()){
                for (String key : map.keySet()) {
                    changedMaps.put(key, null);
                }
            }
            notifyBatchStatus(DownloadTimeoutManager.this, changedMaps);
        }

        @Override
        public void putItem(String key, DownloadInfo item) {
            // The item is not passed on, so updateTask gets null and removes a non-empty key from
            // the active set rather than adding it.
            notifyStatus(DownloadTimeoutManager.this, key, null);
        }

        @Override
        public void replaceItem(String key, DownloadInfo item) {
            notifyStatus(DownloadTimeoutManager.this, key, item);
        }

        @Override
        public void addItem(String key, DownloadInfo item) {
            notifyStatus(DownloadTimeoutManager.this, key, item);
        }
    };
    public Handler handler = null;
    public int timeoutWhat = 10000;
    /**
     * Package names whose download is preparing or started; adding a duplicate changes nothing,
     * and readers on other threads need no lock.
     */
    public Set<String> activeTasks = new CopyOnWriteArraySet<>();

    public DownloadTimeoutManager(){
        super(new MemoryKeyValueStorage());
        // Seeds the active set from whatever the store already holds before the listener is
        // registered, so later callbacks start from that state.
        statusListener.onDataLoaded(getAll());
        registerListener(statusListener);
    }

    /**
     * Any pending timeout is removed before a new one is queued, so the 30 seconds restart on
     * every change: updates at 0 s and 20 s make it fire at 50 s, and only after 30 s with no
     * change.
     */
    public final void scheduleTimeout(){

        final Handler dispatchHandler = getHandler();
        if (dispatchHandler.hasMessages(timeoutWhat)) {
            dispatchHandler.removeMessages(timeoutWhat);

        }

        Message timeoutMsg = dispatchHandler.obtainMessage(timeoutWhat);
        dispatchHandler.sendMessageDelayed(timeoutMsg, 30 * 1000);
    }

    public static DownloadTimeoutManager getInstance(){
        // Double-checked locking; the field is volatile so a thread that skips the lock sees a
        // fully constructed instance.
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new DownloadTimeoutManager();
                }
            }
        }
        return instance;
    }

    public DownloadInfo mergeItem(DownloadInfo lastDownload, DownloadInfo newDownload){
        return merge(lastDownload, newDownload);
    }

    /**
     * Returns a fresh DownloadInfo(0) when newDownload is null, ignoring lastDownload; otherwise
     * copies seven fields from newDownload into lastDownload in place, mutating it, or into a new
     * object when it is null.
     */
    public DownloadInfo merge(DownloadInfo lastDownload, DownloadInfo newDownload){
        if(newDownload == null){
            return new DownloadInfo(0);
        }
        DownloadInfo mergedDyninfo = lastDownload;
        if (mergedDyninfo == null) {
            mergedDyninfo = new DownloadInfo(0);
        }
        mergedDyninfo.setPkgName(newDownload.getPkgName());
        mergedDyninfo.setStatus(newDownload.getStatus());
        mergedDyninfo.setErrorCode(newDownload.getErrorCode());
        mergedDyninfo.setPercent(newDownload.getPercent());
        mergedDyninfo.setSpeed(newDownload.getSpeed());
        mergedDyninfo.setTotalLength(newDownload.getTotalLength());
        mergedDyninfo.setClientTraceId(newDownload.getClientTraceId());
        return mergedDyninfo;
    }

    @Override
    public Map<String, DownloadInfo> removeItems(String... keys){
        return super.removeItems(keys);
    }

    public final void updateTask(String pkg, DownloadInfo info){
        // Three cases: an active status adds the package; any other status removes it; a null info
        // removes a non-empty name. A null info with an empty name leaves the set unchanged, but
        // the timer is still reset or cancelled from the set size.
        if (info != null && (ZendaLioStatus.PREPARE.index() == info.getStatus()
                || ZendaLioStatus.STARTED.index() == info.getStatus())) {
            activeTasks.add(pkg);
        } else if (info != null) {
            activeTasks.remove(pkg);
        } else if (!TextUtils.isEmpty(pkg)) {
            activeTasks.remove(pkg);
        }
        if(activeTasks.size() > 0) {
            scheduleTimeout();
        } else {
            cancelTimeout();
        }
    }

    public final void updateAll(Map<String, DownloadInfo> changedMaps){
        if(changedMaps != null && !changedMaps.isEmpty()) {
            Set<String> pkgNameSet = changedMaps.keySet();
            // Same three-way rule as updateTask, applied to each key; the timer is then handled
            // once for the whole batch, and a null or empty map only re-checks it.
            for(String pkgName : pkgNameSet) {
                DownloadInfo downloadInfo = changedMaps.get(pkgName);
                if(downloadInfo != null && (ZendaLioStatus.PREPARE.index() == downloadInfo.getStatus()
                        || ZendaLioStatus.STARTED.index() == downloadInfo.getStatus())) {
                    activeTasks.add(pkgName);
                } else if (downloadInfo != null) {
                    activeTasks.remove(pkgName);
                } else if (!TextUtils.isEmpty(pkgName)) {
                    activeTasks.remove(pkgName);
                }
            }
        }
        if(activeTasks.size() > 0) {
            scheduleTimeout();
        } else {
            cancelTimeout();
        }

    }


    public static class TimeoutHandler extends Handler{

        /**
         * Store scanned when the timeout fires, on the handler thread rather than the caller's.
         */
        public DataStore owner;

        public TimeoutHandler(Looper looper, DataStore owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                // The literal 10000 matches the initial timeoutWhat, so the two must stay equal or
                // the timeout is never handled.
                case 10000:
                    // mark downloads still preparing or running as failed by timeout
                    Map<String, DownloadInfo> timeoutMap = new HashMap<>();
                    Map<String, DownloadInfo> all = owner.getAll();
                    if(all != null && !all.isEmpty()){
                        Set<String> keys = all.keySet();
                        for(String pkgName : keys){
                            DownloadInfo download = all.get(pkgName);
                            // Each stored value is read without a null check, so a null record
                            // here would throw on the handler thread.
                            if(ZendaLioStatus.PREPARE.index() == download.getStatus() || ZendaLioStatus.STARTED.index() == download.getStatus()){
                                download.setStatus(ZendaLioStatus.FAILED.index());
                                download.setErrorCode(-10004);
                                timeoutMap.put(pkgName, download);
                                if(Logger2.isDebugEnabled()){
                                    Logger2.debug("oaps_sdk_download", "timeout: "+download.toString());
                                }
                            }
                        }
                    }
                    // The store is only written when at least one record timed out, so an idle
                    // fire changes nothing.
                    if(!timeoutMap.isEmpty()){
                        owner.replaceAll(timeoutMap);
                    }
                    break;
            }

        }
    }

    public final Handler getHandler(){
        // Shares the singleton's lock, so one handler thread is created at most once for this
        // instance even under concurrent first calls.
        synchronized (lock){
            if(handler == null){
                HandlerThread thread = new HandlerThread("oaps_download");
                thread.start();
                this.handler = new TimeoutHandler(thread.getLooper(), this);
            }
        }
        return handler;
    }

    public final void cancelTimeout(){
        Handler dispatchHandler = getHandler();
        // Only drops queued messages; a timeout already running on the handler thread still
        // completes.
        if( dispatchHandler.hasMessages(timeoutWhat)){
            dispatchHandler.removeMessages(timeoutWhat);
        }
    }

    public static void notifyStatus(DownloadTimeoutManager downloadTimeoutManager, String pkgName, DownloadInfo download){
        downloadTimeoutManager.updateTask(pkgName, download);
    }

    public static void notifyBatchStatus(DownloadTimeoutManager downloadTimeoutManager, Map<String, DownloadInfo> batchDownload){
        downloadTimeoutManager.updateAll(batchDownload);
    }
}
