/*
 * Runs a supplier off the caller's thread, either on an executor through CompletableFuture or as a
 * launched coroutine, and returns a task that a TaskCompletionSource fills in later. Both paths
 * pass the supplier's outcome through completeTaskSource, so a null result becomes error -1 on the
 * task.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.TaskBase
import com.oplus.deepthinker.sdk.common.tasks.TaskCompletionSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.function.Supplier
import kotlin.coroutines.CoroutineContext

object CompletableFutureTasks {

    /**
     * Records the result or error first, then any exception. A failed future delivers a null
     * result, so error -1 and the exception are both recorded.
     */
    internal fun <TResult> completeTaskSource(taskCompletionSource: TaskCompletionSource<TResult>, result: TResult?, throwable: Throwable?) {
        if (result != null) {
            taskCompletionSource.setResult(result)
        } else {
            taskCompletionSource.setError(-1, "result is null")
        }

        if (throwable is Exception) {
            taskCompletionSource.setException(throwable)
        }
    }

    fun <TResult> runAsync(executor: Executor, supplier: Supplier<TResult>): TaskBase<TResult> {
        val taskCompletionSource: TaskCompletionSource<TResult> = TaskCompletionSource()
        // whenComplete fires on success or failure, so the source is completed in either case.
        java.util.concurrent.CompletableFuture.supplyAsync<TResult>(supplier, executor)
            .whenComplete { result: TResult?, throwable: Throwable? ->
                completeTaskSource(taskCompletionSource, result, throwable)
            }
        return taskCompletionSource.task
    }

    fun <TResult> runInCoroutine(coroutine: CoroutineScope, supplier: Supplier<TResult>): TaskBase<TResult> {
        val taskCompletionSource: TaskCompletionSource<TResult> = TaskCompletionSource()
        // Forwards exceptions thrown inside the coroutine to the task
        val exceptionHandler = object : kotlinx.coroutines.CoroutineExceptionHandler,
            kotlin.coroutines.AbstractCoroutineContextElement(kotlinx.coroutines.CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                if (exception is Exception) {
                    taskCompletionSource.setException(exception)
                }
            }
        }
        // If supplier.get() throws, completeTaskSource is skipped and the exception is left to the
        // handler above.
        coroutine.launch(exceptionHandler) {
            // A null supplier result records error -1 on the task.
            completeTaskSource(taskCompletionSource, supplier.get(), null)
        }
        return taskCompletionSource.taskImpl
    }
}
