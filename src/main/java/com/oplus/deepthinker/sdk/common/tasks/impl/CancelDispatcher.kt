/*
 * Adapts an OnCanceledListener to TaskListener. On each onComplete call it checks isCanceled on
 * the calling thread and, only if that is true, posts onCanceled to the given executor, passing no
 * task data.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnCanceledListener
import com.oplus.deepthinker.sdk.common.tasks.TaskBase
import com.oplus.deepthinker.sdk.common.tasks.TaskListener
import java.util.concurrent.Executor

class CancelDispatcher<TResult> constructor(private val executor: Executor, private val listener: OnCanceledListener) : TaskListener<TResult> {

    override fun onComplete(task: TaskBase<TResult>) {
        if (task.isCanceled) {
            executor.execute {
                listener.onCanceled()
            }
        }
    }
}
