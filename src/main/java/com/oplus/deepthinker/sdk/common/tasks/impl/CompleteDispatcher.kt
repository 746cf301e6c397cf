/*
 * Adapts an OnCompleteListener to TaskListener. Each onComplete call checks isComplete on the
 * calling thread and, only when that is true, posts listener.onComplete with the task itself to
 * the given executor.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnCompleteListener
import com.oplus.deepthinker.sdk.common.tasks.TaskBase
import com.oplus.deepthinker.sdk.common.tasks.TaskListener
import java.util.concurrent.Executor

class CompleteDispatcher<TResult> constructor(private val executor: Executor, private val listener: OnCompleteListener<TResult>) : TaskListener<TResult> {

    override fun onComplete(task: TaskBase<TResult>) {
        if (task.isComplete) {
            executor.execute {
                listener.onComplete(task)
            }
        }
    }
}
