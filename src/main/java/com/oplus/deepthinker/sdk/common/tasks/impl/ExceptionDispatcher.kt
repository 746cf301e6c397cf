/*
 * Adapts an OnExceptionListener to TaskListener. hasException is checked on the calling thread,
 * then the executor reads task.exception again and calls the listener only if that value is
 * non-null.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnExceptionListener
import com.oplus.deepthinker.sdk.common.tasks.TaskBase
import com.oplus.deepthinker.sdk.common.tasks.TaskListener
import java.util.concurrent.Executor

class ExceptionDispatcher<TResult> constructor(private val executor: Executor, private val listener: OnExceptionListener) : TaskListener<TResult>{

    override fun onComplete(task: TaskBase<TResult>) {
        if (task.hasException()) {
            executor.execute {
                task.exception?.let {
                    listener.onException(it)
                }
            }
        }
    }
}
