/*
 * Turns one config code's state trace into an observable query result. queryEntities registers
 * this executor as a trace callback and returns an observable that runs the query on the io
 * scheduler. Dispatch to the subscriber is triggered either at subscription, when the state is
 * already final, or later through invoke. The firedEvent flag records that a dispatch happened.
 * Dispose removes the trace callback.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.ConfigStates
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.QueryParams
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.ObservableSource
import com.oplus.nearx.cloudconfig.observable.QueryCallback
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.util.ConfigCodeException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Serves as the trace's state-change callback through the Int function type, and receives query
 * errors through QueryCallback.
 */
internal class ObservableQueryExecutor<T>(
    private val cloudConfig: CloudConfigCtrl,
    configCode: String
) : QueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, QueryCallback {
    /**数据状态轨迹*/
    private val trace: ConfigTrace = cloudConfig.getConfigTrace(configCode)
    /**是否触发了事件*/
    private val firedEvent = AtomicBoolean(false)
    private val observable: Observable<String> = Observable.create(object : ObservableSource<String> {
        override fun subscribe(subscriber: (String) -> Unit) {
            // Fires at once only if a result is already available: after initialization on a
            // loaded or failed state, before it on an init or failed state; otherwise the dispatch
            // waits for invoke.
            val v = trace.currentState()
            if (cloudConfig.isInitialized()) {
                //Nearx已经初始化
                //状态加载或者失败
                if (ConfigStates.isLoaded(v) || ConfigStates.isFailed(v)) {
                    fireEvent("onConfigSubscribed, fireEvent user localResult ${trace.dump()}")
                }
            } else {
                //Nearx还未初始化
                if (ConfigStates.isInit(v) || ConfigStates.isFailed(v)) {
                    fireEvent("onConfigSubscribed, fireEvent with netResult $v")
                } else {
                    cloudConfig.getLogger().log(tag(), "onConfigSubscribed, wait for Init ...")
                }
            }
        }
    }, {// 取消订阅时回调
        // Once unregistered, later state changes on the trace no longer reach invoke, so nothing
        // is dispatched after dispose.
        trace.removeCallback(this) // 移除当前的回调
        cloudConfig.getLogger().log(tag(), "onDisposed, unregister current observable ... ")
    })

    private fun fireEvent(msg: String) {
        observable.dispatch(getSubscriber())
        // Set after dispatching; invoke reads it so the first-time loaded or failed notification
        // happens at most once.
        firedEvent.set(true)
        cloudConfig.getLogger().log(tag(), msg)
    }

    override fun onError(e: Throwable) {
        observable.fail(e)
    }

    override fun <R> queryEntities(queryParams: QueryParams, adapter: ResultAdapter): R? {
        trace.addCallback(this)//添加当前的监听器
        return observable.observeOn(Scheduler.io()).map {
            val it = query(queryParams, adapter)
            // A null result or a duplicate current state becomes a ConfigCodeException carrying
            // the trace dump and error code, and the mapped value is null.
            if (null == it || trace.isDuplicate(trace.currentState())) {
                onError(ConfigCodeException(trace.dump(), trace.errorCode()))
                return@map null
            }
            it
        } as R?
    }

    /***
     * 配置状态变化回调
     */
    override fun invoke(state: Int) {
        // Init and duplicate states fire on every call, even when firedEvent is already set.
        if (ConfigStates.isInit(state) || trace.isDuplicate(state)) {
            fireEvent("onConfigChanged, fireEvent with state: ${trace.dump()}...")
        } else {
            //当前Nearx已经完成初始化
            if (cloudConfig.isInitialized() && !firedEvent.get()) { //只通知一次变化
                // A loaded state fires only when this is not the first load; any other state is
                // just logged.
                if (ConfigStates.isLoaded(state) && !cloudConfig.isFirstLoad()) {
                    //正常的netResult
                    fireEvent("onConfigLoaded, fireEvent for first time, " + "state: ${trace.dump()}")
                } else if (ConfigStates.isFailed(state)) {
                    fireEvent("onConfigFailed, fireEvent for first time, " + "state: ${trace.dump(true)}")
                } else {
                    cloudConfig.getLogger().log(tag(), "onConfigStateChanged, " + " need not fireEvent, state: ${trace.dump()}")
                }
            } else {
                cloudConfig.getLogger().log(tag(), "onConfigStateChanged, " + " needn't fireEvent, state: ${trace.dump()}")
            }
        }
    }
}
