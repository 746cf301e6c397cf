/*
 * Receives HTTP request results, retries failed requests a limited number of times, and passes one
 * derived result to the listeners waiting for it. A successful response is validated by
 * checkResult, stored by handleResult and then dispatched. A cached response is dispatched as-is.
 * An error either calls requestData again or ends in onRetryExhausted. Listeners are kept in a map
 * by key under lock, which is shared by addObserver and dispatchRunnable. Each listener is called
 * once and then removed.
 */
package push.task;

import android.content.Context;

import app.callback2.ResultCallback;
import app.log.McsLog;

import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;
import com.heytap.mcs.utils.ThreadUtils;

import app.network2.NetworkUtil;

import push.task2.ResultListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @param <T> http请求结果实体 用于回调
 * @param <Q> 用于通知给观察者的实体对象
 */
public abstract class BaseHttpCallback<T extends IHttpResult, Q> implements ResultCallback<T> {

    public static final String TAG = "Debug_" + BaseHttpCallback.class.getSimpleName();

    /** 最多只重试 3 次 */
    public static final int MAX_RETRY_COUNT = 3;

    public Context context;

    /** 是否数据分发中 */
    public volatile boolean dispatching = false;

    public final Object lock = new Object();

    /** 用于存储订阅者信息 */
    public final HashMap<String, ResultListener<Q>> observers;

    /**
     * 管理数据分发的任务
     * 通过{@link BaseHttpCallback#dispatchObservers}（）触发
     */
    public final Runnable dispatchRunnable = new Runnable() {
        // Takes one snapshot from getResult and delivers it to every stored listener, removing
        // each listener as it is served.
        @Override
        public void run() {

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "mDispatchObservers will dispatch result to observers");
            }

            // The flag is read before taking the lock, so a run that finds another dispatch in
            // progress returns at once instead of waiting. Listeners still in the map are served
            // only by a later dispatch.
            if (dispatching) {

                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "previous dispatch procedure is happened and will  will dispatch result to observers");
                }

                return;
            }

            synchronized (lock) {

                // getResult is called once per run, so every listener receives the same object,
                // and that object may be null.
                final Q result = getResult();
                final int observerCount = observers == null ? 0 : observers.size();

                if (observerCount > 0) {
                    // The finally block clears the flag even if a listener's onResult throws. In
                    // that case the exception still propagates, and that listener and all
                    // unvisited ones stay in the map.
                    dispatching = true;
                    try {
                    // 开始分发结果给订阅者并且清空观察者
                    Iterator<Map.Entry<String, ResultListener<Q>>> iterator = observers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        // 回调
                        Map.Entry<String, ResultListener<Q>> observer = iterator.next();

                        // 对象为空
                        if (observer == null) {

                            if (McsLog.logEnabled) {
                                McsLog.debugTagged(TAG, "dispatch observer but entry is null will continue .");
                            }

                            iterator.remove();
                            continue;
                        }

                        // 对象为空
                        final ResultListener<Q> resultObserver = observer.getValue();
                        if (resultObserver == null) {
                            iterator.remove();

                            if (McsLog.logEnabled) {
                                McsLog.debugTagged(TAG, "dispatch observer but observer object is null will continue .");
                            }

                            continue;
                        }

                        // 回调通知订阅对象
                        resultObserver.onResult(result);
                        // Removal comes after the callback, so each listener is notified once per
                        // registration and must call addObserver again to receive a later result.
                        iterator.remove();
                    }
                    } finally {
                        dispatching = false;
                    }

                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "after dispatch observer , only " + (observers == null ? 0 : observers.size()) + " left .");
                    }

                } else {

                    // 当前请求无订阅对象
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "observer list is empty .");
                    }

                    // 重置分发标识
                    dispatching = false;
                }

            }
        }
    };

    /** 相关Http请求重试次数 */
    public final AtomicInteger retryCount = new AtomicInteger(0);

    public BaseHttpCallback(Context context) {
        // The context must be non-null here. Only the application context is kept.
        this.context = context.getApplicationContext();
        observers = new HashMap<>(3);
    }


    /**
     * Empty, so a failure reported here neither counts toward retries nor notifies listeners.
     */
    @Override
    public void onFailure(String s) {

    }

    @Override
    public void onLocalCacheResult(T t) {
        // The argument is ignored. Listeners receive whatever getResult currently returns, and
        // checkResult and handleResult are skipped.
        dispatchObservers();
    }

    @Override
    public void onDone(T t) {

        McsLog.debugTagged(TAG, "onSuccess ");

        // 检查返回结果数据是否为空
        if (!checkResult(t)) {

            McsLog.debugTagged(TAG, "onSuccess but result check failed and will not deal result");

            return;
        }

        // 重置重试次数
        retryCount.set(0);

        // 处理返回数据
        handleResult(t);

        // 回调给订阅对象
        dispatchObservers();
    }

    @Override
    public void onErrorCode(int errorCode, String errMsg) {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onFailed errorCode :" + errorCode + " errMsg: " + errMsg);
        }

        // 到达最大重试次数
        if (retryCount.incrementAndGet() >= MAX_RETRY_COUNT) {

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "onFailed and retry time has reached " + MAX_RETRY_COUNT + " and return");
            }

            retryCount.set(0);

            onRetryExhausted();

            return;
        }

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "onFailed");
        }

        // 网络连接不可用
        if (!NetworkUtil.isRealConnected(context)) {

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "onFailed but network not real connected and will return");
            }

            // Unlike the limit path, this path does not reset retryCount, so the next error
            // continues from the current count.
            onRetryExhausted();

            return;
        }

        // 定点请求
        requestData();
    }

    /**
     * 添加订阅者
     * @param observer 订阅者对象
     */
    public void addObserver(ResultListener<Q> observer) {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "addObserver ");
        }

        if (observer == null) {

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "addObserver but observer is null");
            }

            return;
        }

        synchronized (lock) {
            // 订阅者信息存储
            if (!observers.containsKey(observer.getKey())) {
                observers.put(observer.getKey(), observer);
            }

            // 观察者列表长度
            int length = observers == null ? 0 : observers.size();
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "addObserver and observer not null . after added observer size is : " + length);
            }
        }
    }

    /**
     * 回调给观察者
     * @param observer 订阅者对象
     * @param result 回调数据
     */
    public void callbackResult(ResultListener<Q> observer, Q result) {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "callbackResult begin ");
        }

        // Delivers directly, bypassing the map and the lock, and skips a null result, whereas
        // dispatchRunnable does pass a null result.
        if (observer == null) {

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "callbackResult observer is null and return ");
            }

            return;
        }

        if (result == null) {

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "callbackResult result is null and return ");
            }

            return;
        }

        observer.onResult(result);
    }

    // 子类实现，进行定点请求
    public abstract void requestData();

    /**
     * 检查结果是否有效
     */
    public abstract boolean checkResult(T t) ;

    /**
     * 处理结果
     */
    public abstract void handleResult(T t);

    /**
     * 获取要通知给观察者的数据
     */
    public abstract Q getResult() ;

    /** 不再重试时调用，子类实现 */
    public abstract void onRetryExhausted();

    /**
     * 派发请求结果
     */
    public final void dispatchObservers() {
        // Every dispatch goes through ThreadUtils.executeFixed. None runs dispatchRunnable inline.
        ThreadUtils.executeFixed(dispatchRunnable);
    }
}
