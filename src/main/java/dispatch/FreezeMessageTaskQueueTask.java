/*
 * A task with no work of its own, which MessageWorkerLock submits to each worker; stop() does
 * nothing and priority() reports 8.
 */
package dispatch;

import app.task2.BaseMessageTask;

public class FreezeMessageTaskQueueTask extends BaseMessageTask {
    public FreezeMessageTaskQueueTask() {
    }

    @Override
    public void stop() {

    }

    @Override
    public String getTaskId() {
        return "FreezeMessageTaskQueueTask";
    }

    @Override
    public int priority() {
        return 8;
    }
}
