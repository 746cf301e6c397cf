/*
 * Keeps one shared list of card listeners and hands each event to every registered listener in
 * turn. Callers get the shared dispatcher from getInstance, register with addListener, and call
 * dispatch with an action that runs once per listener.
 */
package card2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import app.log.McsLog;
import app.seedling.SeedlingCardListener;

/**
 * 卡片事件分发器
 */
public class CardEventDispatcher {

    /**
     * 日志标签
     */
    public static final String TAG = "CardEventDispatcher";

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    public static volatile CardEventDispatcher sInstance;

    /**
     * 监听器列表
     */
    public final List<SeedlingCardListener> sListeners;

    /**
     * 创建实例
     */
    public CardEventDispatcher() {
        // A copy-on-write list lets dispatch walk a snapshot, so listeners can be added or removed
        // during a dispatch, even from inside a listener, without a
        // ConcurrentModificationException.
        sListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * 获取实例
     * @return 实例
     */
    public static CardEventDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (CardEventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new CardEventDispatcher();
                }
            }
        }
        return sInstance;
    }

    /**
     * 分发事件
     * @param action 操作
     */
    public void dispatch(Consumer<SeedlingCardListener> action) {
        for (SeedlingCardListener listener : sListeners) {
            try {
                action.accept(listener);
            } catch (Exception e) {
                McsLog.errorTaggedThrowable(TAG, e);
            }
        }
    }

    /**
     * 添加监听器
     * @param listener 监听器
     */
    public void addListener(SeedlingCardListener listener) {
        // Skips a listener already present, as judged by equals.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    /**
     * 移除监听器
     * @param listener 监听器
     */
    public void removeListener(SeedlingCardListener listener) {
        sListeners.remove(listener);
    }
}
