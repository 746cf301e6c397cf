/*
 * Turns a config query into an observable that emits the config code whenever this config's trace
 * reaches a state worth reporting, and maps each emission to a query result. queryEntities
 * registers the executor as an observer on the trace. It then returns the mapped observable.
 * invoke receives state changes from the trace, and call checks the state already reached at
 * subscription time. Both paths emit through invokeAndSet, which sets the shared firedEvent flag.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isFailed
import com.heytap.nearx.tangramconfig.bean.isSuccess
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.OnErrorSubscriber
import com.heytap.nearx.tangramconfig.observable.OnSubscribe
import com.heytap.nearx.tangramconfig.observable.Scheduler
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class ObservableQueryExecutor<T> constructor(private val cloudConfig: TangramConfigCtrl, configCode: String) :
    QueryExecutor<T>(cloudConfig, configCode), Function1<Int, Unit>, OnErrorSubscriber {

    /**
     * Once true, invoke ignores exist and failed states, so only success or exception states emit
     * again.
     */
    private val firedEvent = AtomicBoolean(false)

    private val trace = cloudConfig.trace(configCode)

    private val observable = Observable.create(
        object : OnSubscribe<String> {
            // If the trace already holds a reportable state at subscription time, emit at once.
            // Otherwise the emission is left to invoke.
            override fun call(subscriber: Function1<String, Unit>) {
                val state = trace.state
                if (cloudConfig.isInitialized()) {
                    if (state.isExist() || state.isFailed()) {
                        invokeAndSet("onConfigSubscribed, fireEvent user localResult " + trace.errorInfo())
                    }
                } else if (state.isSuccess() || state.isFailed()) {
                    invokeAndSet("onConfigSubscribed, fireEvent with netResult $state")
                } else {
                    cloudConfig.logger.log(this@ObservableQueryExecutor.TAG, "onConfigSubscribed, wait for Init ...")
                }
            }
        },
        {
            // Disposal undoes the observer registration made in queryEntities.
            trace.unregisterObserver(this)
            cloudConfig.logger.log(
                this.TAG,
                "onDisposed, unregister current observable ... "
            )
        },
        cloudConfig.productId,
        configCode
    )

    override fun invoke(state: Int) {
        // Success and exception states emit every time, because firedEvent is not checked on this
        // branch.
        if (state.isSuccess() || trace.isException(state)) {
            invokeAndSet("onConfigChanged, fireEvent with state: ${trace.errorInfo()}...")
        } else {
            //configCtrl未初始化或此配置已被fire则忽略
            if (!cloudConfig.isInitialized() || firedEvent.get()) {
                cloudConfig.logger.log(
                    TAG,
                    "onConfigStateChanged,  needn't fireEvent, state: ${trace.errorInfo()}"
                )
            } else {
                // When fireUntilFetched is set, a locally existing config does not emit, and only
                // a later success or failure does.
                if (state.isExist() && !cloudConfig.fireUntilFetched) {
                    invokeAndSet("onConfigLoaded, fireEvent for first time, state: ${trace.errorInfo()}")
                } else if (state.isFailed()) {
                    invokeAndSet("onConfigFailed, fireEvent for first time, state: ${trace.errorInfo(true)}")
                } else {
                    cloudConfig.logger.log(
                        TAG,
                        "onConfigStateChanged,  need not fireEvent, state: ${trace.errorInfo()}"
                    )
                }
            }
        }
    }


    private fun invokeAndSet(log: String) {
        // The emitted config code is what the map in queryEntities turns into a realQuery result.
        observable.invoke(configCode)
        firedEvent.set(true)
        cloudConfig.logger.log(TAG, log)
    }


    override fun onError(e: Throwable) {
        observable.onError(e)
    }

    override fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        trace.registerObserver(this)
        // Each emission runs realQuery on the io scheduler. A null result, or a File with an empty
        // name, is passed to onError and mapped to null.
        return observable.observeOn(Scheduler.io()).map {
            realQuery<R>(queryParams, adapter)?.apply {
                if (this is File && name.isEmpty()) {
                    onError(IllegalStateException("未匹配到符合条件的文件"))
                    return@map null
                }
            } ?: run {
                onError(IllegalStateException("未匹配到符合条件的数据"))
                null
            }
        } as R?
    }
}
