/*
 * Exposes static entry points, callable from Java through @JvmStatic, that run a Supplier away
 * from the calling code and return a TaskBase that is completed later. Each one picks an executor
 * or coroutine scope, either from the TaskExecutors singleton or from the caller, and hands it to
 * CompletableFutureTasks, where all completion rules live. The executor-based calls record a null
 * result as error -1. The coroutine-based calls leave the task untouched when the supplier returns
 * null.
 */
package com.oplus.deepthinker.sdk.common.tasks

import com.oplus.deepthinker.sdk.common.tasks.impl.CompletableFutureTasks
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.Executor
import java.util.function.Supplier

object Tasks {

    @JvmStatic
    fun <TResult> callInBackground(supplier: Supplier<TResult>): TaskBase<TResult> {
        // The returned task is usually not yet complete when this method returns, because the
        // supplier runs later on the background() executor.
        val executor = TaskExecutors.getInstance().background()
        return CompletableFutureTasks.runAsync(executor, supplier)
    }

    @JvmStatic
    fun <TResult> callOn(executor: Executor, supplier: Supplier<TResult>): TaskBase<TResult> {
        return CompletableFutureTasks.runAsync(executor, supplier)
    }

    @JvmStatic
    fun <TResult> callOnIoThread(supplier: Supplier<TResult>): TaskBase<TResult> {
        val executor = TaskExecutors.getInstance().executor()
        return CompletableFutureTasks.runAsync(executor, supplier)
    }

    @JvmStatic
    fun <TResult> callOnDefaultCoroutine(supplier: Supplier<TResult>): TaskBase<TResult> {
        // The default scope comes from coroutine(), and runInCoroutine's null-result rule applies
        // here.
        val coroutine = TaskExecutors.getInstance().coroutine()
        return CompletableFutureTasks.runInCoroutine(coroutine, supplier)
    }

    @JvmStatic
    fun <TResult> callInCoroutine(coroutine: CoroutineScope, supplier: Supplier<TResult>): TaskBase<TResult> {
        return CompletableFutureTasks.runInCoroutine(coroutine, supplier)
    }

    @JvmStatic
    fun <TResult> callOnMainThread(supplier: Supplier<TResult>): TaskBase<TResult> {
        val executor = TaskExecutors.getInstance().mainThread()
        return CompletableFutureTasks.runAsync(executor, supplier)
    }

}
