/*
 * Turns ItemListener callbacks, which BaseStorage makes on whatever thread changed the data, into
 * calls on the Android main thread. Each callback posts a Message whose arg1 holds a local type
 * code and whose obj holds either the map or an EntryPayload. The Handler built on the main Looper
 * unpacks it and calls the matching abstract hook, in posting order. Following the storage
 * protocol, putItem becomes onEntryDeleted, replaceItem onEntryInserted and addItem
 * onEntryChanged.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.download4.DownloadInfo;

import java.util.Map;

public abstract class MainThreadListener implements ItemListener {
    public Handler handler;

    /**
     * Local codes carried in Message.arg1, separate from BaseStorage's codes 1–6.
     */
    public final int insertType = 0;
    public final int changeType = 1;
    public final int deleteType = 2;

    public MainThreadListener() {
        // Bound to the main Looper explicitly, so the listener can be built on any thread and its
        // hooks still run on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Object obj = msg.obj;
                // arg1 picks the kind of event and the payload's class picks map versus entry; a
                // null payload, such as a null map, matches neither and calls nothing.
                switch (msg.arg1) {
                    case insertType:
                        if (obj instanceof Map) {
                            onMapInserted((Map<String, DownloadInfo>) obj);
                        } else if (obj instanceof EntryPayload) {
                            EntryPayload payload = (EntryPayload) obj;
                            onEntryInserted(payload.key, payload.value);
                        }
                        break;
                    case changeType:
                        if (obj instanceof Map) {
                            onMapChanged((Map<String, DownloadInfo>) obj);
                        } else if (obj instanceof EntryPayload) {
                            EntryPayload payload = (EntryPayload) obj;
                            onEntryChanged(payload.key, payload.value);
                        }
                        break;
                    case deleteType:
                        if (obj instanceof Map) {
                            onMapDeleted((Map<String, DownloadInfo>) obj);
                        } else if (obj instanceof EntryPayload) {
                            EntryPayload payload = (EntryPayload) obj;
                            onEntryDeleted(payload.key, payload.value);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The map or payload is sent as-is, not copied, so changes made to it before the main thread
     * handles the message are seen by the hook.
     */
    public final void post(Object data, int type) {
        Message message = handler.obtainMessage(10000);
        message.obj = data;
        message.arg1 = type;
        message.sendToTarget();
    }

    @Override
    public void onDataRemoved(Map<String, DownloadInfo> data) {
        post(data, deleteType);
    }

    @Override
    public void onDataUpdated(Map<String, DownloadInfo> data) {
        post(data, changeType);
    }

    @Override
    public void onDataLoaded(Map<String, DownloadInfo> data) {
        post(data, insertType);
    }

    @Override
    public void putItem(String key, DownloadInfo value) {
        post(new EntryPayload(key, value), deleteType);
    }

    @Override
    public void replaceItem(String key, DownloadInfo value) {
        post(new EntryPayload(key, value), insertType);
    }

    @Override
    public void addItem(String key, DownloadInfo value) {
        post(new EntryPayload(key, value), changeType);
    }

    /**
     * 新插入数据
     */
    public abstract void onMapInserted(Map<String, DownloadInfo> datas);

    /**
     * 数据发生改变
     */
    public abstract void onMapChanged(Map<String, DownloadInfo> datas);

    /**
     * 数据被删除
     */
    public abstract void onMapDeleted(Map<String, DownloadInfo> datas);

    /**
     * 一条数据被插入
     */
    public abstract void onEntryInserted(String adId, DownloadInfo newValue);

    /**
     * 一条数据被更新
     */
    public abstract void onEntryChanged(String adId, DownloadInfo newValue);

    /**
     * 一条数据被删除
     */
    public abstract void onEntryDeleted(String adId, DownloadInfo oldValue);

    /**
     * Carries key and value together because Message.obj holds a single object.
     */
    public static class EntryPayload {
        public String key;
        public DownloadInfo value;

        public EntryPayload(String key, DownloadInfo value) {
            this.key = key;
            this.value = value;
        }
    }
}
