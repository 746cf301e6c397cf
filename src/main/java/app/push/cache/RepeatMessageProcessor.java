/*
 * Keeps a bounded, insertion-ordered set of recent message ids for duplicate checks, persisted
 * under GLOBAL_ID_SET_KEY in MmkvMessageStore. The constructor starts an asynchronous load of the
 * stored set. addId forces a synchronous load if that has not finished, evicts the oldest id once
 * 200 are held, adds the new id and writes a copy of the whole set back. containsId does not wait
 * for loading, so before the load completes it answers from the set as it stands. addId,
 * containsId and loadIds all synchronize on the instance.
 */
package app.push.cache;

import android.text.TextUtils;

import com.heytap.onepush.connect.tools.ThreadPools;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log3.Logger2;

/**
 * 消息去重处理器
 */
public class RepeatMessageProcessor {
    
    public static final String TAG = "RepeatMessageProcessor";
    
    /**
     * ID集合最大大小
     */
    public static final int MAX_IDS = 200;
    
    /**
     * 去重ID列表
     */
    public final LinkedHashSet<String> ids = new LinkedHashSet<>();
    
    /**
     * 是否已加载缓存数据
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    
    public RepeatMessageProcessor() {
        // 异步加载ID列表
        scheduleLoad();
    }
    
    /**
     * 添加ID
     *
     * @param id 消息id
     */
    public synchronized void addId(String id) {
        // 确保数据已加载
        ensureLoaded();
        
        if (TextUtils.isEmpty(id)) {
            return;
        }
        
        // 超过最大大小时移除最旧的ID
        if (ids.size() >= MAX_IDS) {
            // LinkedHashSet iterates in insertion order, so the first element is the oldest id.
            // With 200 ids held, the first one added is dropped and the new id brings the count
            // back to 200. If the id is already present, the oldest is still dropped and the set
            // shrinks to 199.
            Iterator<String> iterator = ids.iterator();
            if (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
        
        // 添加新ID并持久化
        ids.add(id);
        // The store receives a copy, not the live set.
        LinkedHashSet<String> snapshot = new LinkedHashSet<>(ids);
        Logger2.fatalWithTag(TAG, "addGlobalId sets size" + ":" + snapshot.size());
        MmkvMessageStore.SingletonHolder.getInstance().putObject(MmkvMessageStore.GLOBAL_ID_SET_KEY, snapshot);
    }
    
    /**
     * 确保数据已加载
     */
    public final void ensureLoaded() {
        // loadIds is synchronized and checks the flag again, so a race with the asynchronous load
        // still reads storage only once.
        if (!loaded.get()) {
            loadIds();
        }
    }
    
    /**
     * 异步调度加载ID列表
     */
    public final void scheduleLoad() {
        ThreadPools.runAsync(this::loadIds);
    }
    
    /**
     * 判断ID是否存在
     *
     * @param id 消息id
     * @return true存在, false不存在
     */
    public synchronized boolean containsId(String id) {
        return ids.contains(id);
    }
    
    /**
     * 从持久化存储加载ID列表
     */
    public final synchronized void loadIds() {
        // 已加载则跳过
        if (loaded.get()) {
            return;
        }
        LinkedHashSet<String> storedList = MmkvMessageStore.SingletonHolder.getInstance().getObject(
                MmkvMessageStore.GLOBAL_ID_SET_KEY,
                LinkedHashSet.class
        );
        // The in-memory set is replaced by the stored one; a missing or empty entry leaves it
        // empty.
        ids.clear();
        if (storedList != null && !storedList.isEmpty()) {
            ids.addAll(storedList);
        }
        Logger2.debugWithTag(TAG, "loadGlobalIdList size" + ":" + (storedList == null ? "null" : storedList.size()));
        // 标记为已加载
        loaded.set(true);
    }
}
