/*
 * Adapts an OnSuccessListener to TaskListener. When isSuccessful is true, it posts work that reads
 * result on the executor and calls onSuccess only for a non-null value, so a successful task whose
 * result is null notifies no one.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnSuccessListener
import com.oplus.deepthinker.sdk.common.tasks.TaskBase
import com.oplus.deepthinker.sdk.common.tasks.TaskListener
import java.util.concurrent.Executor

class SuccessDispatcher<TResult> constructor(private val executor: Executor, private val listener: OnSuccessListener<TResult>) : TaskListener<TResult> {

    override fun onComplete(task: TaskBase<TResult>) {
        if (task.isSuccessful) {
            executor.execute {
                task.result?.let {
                    listener.onSuccess(it)
                }
            }
        }
    }
}
