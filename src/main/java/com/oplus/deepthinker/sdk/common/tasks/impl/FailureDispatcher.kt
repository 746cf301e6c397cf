/*
 * Adapts an OnFailureListener to TaskListener. When hasErrorInfo is true on the calling thread, it
 * posts work that reads errorCode and errorMessage on the executor thread, for example the -1 and
 * "result is null" set by CompletableFutureTasks.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnFailureListener
import com.oplus.deepthinker.sdk.common.tasks.TaskBase
import com.oplus.deepthinker.sdk.common.tasks.TaskListener
import java.util.concurrent.Executor

class FailureDispatcher<TResult> constructor(private val executor: Executor, private val listener: OnFailureListener) : TaskListener<TResult> {

    override fun onComplete(task: TaskBase<TResult>) {
        if (task.hasErrorInfo()) {
            executor.execute {
                listener.onFailure(task.errorCode, task.errorMessage)
            }
        }
    }
}
