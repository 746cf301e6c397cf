/*
 * Creates one TaskImpl on first use and lets the producer complete it through setResult,
 * setException, setError and cancel, while consumers receive that same object typed as TaskBase
 * through task.
 */
package com.oplus.deepthinker.sdk.common.tasks

import com.oplus.deepthinker.sdk.common.tasks.impl.TaskImpl

class TaskCompletionSource<TResult> {

    /**
     * Kotlin's default lazy is synchronized, so a first access from the producer and the consumer
     * at the same moment still yields a single TaskImpl.
     */
    private val lazyTask = lazy {
        TaskImpl<TResult>()
    }

    val taskImpl: TaskImpl<TResult>
        get() {
            return lazyTask.value
        }

    val task: TaskBase<TResult>
        get() {
            return taskImpl
        }

    fun setResult(result: TResult) {
        taskImpl.setResult(result)
    }

    fun setException(exception: Exception) {
        taskImpl.setException(exception)
    }

    fun cancel() {
        taskImpl.cancelTask()
    }

    fun setError(errorCode: Int, errorMessage: String?) {
        taskImpl.setErrorInfo(errorCode, errorMessage)
    }

}
