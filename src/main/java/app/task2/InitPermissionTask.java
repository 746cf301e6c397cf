/*
 * Wraps a Runnable as a named message task: getTaskId returns the given name, and stop, the work
 * step in BaseMessageTask.run, runs the action if one was set.
 */
package app.task2;

public class InitPermissionTask extends BaseMessageTask {


    public static final String TASK_NAME = "init_permission";

    public String taskName;
    public Runnable action;

    public InitPermissionTask(String taskName, Runnable action) {
        this.taskName = taskName;
        this.action = action;
    }

    @Override
    public String getTaskId() {
        return taskName;
    }

    @Override
    public void stop() {
        Runnable action = this.action;
        if (action != null) {
            action.run();
        }
    }
}
