/*
 * Gives tasks a default priority of 3, which HashTaskManager uses to cap the number of attempts.
 */
package app.task;

import sdk.task.Task;

public abstract class BaseTask implements Task {

    @Override
    public int getPriority() {
        return 3;
    }
}
