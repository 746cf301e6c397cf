/*
 * Job whose run makes the manager clean abnormal game tasks out of its task cache.
 */
package liquid.dispatch;

public class StartTasksJob implements LiquidJob {
    public StartTasksJob() {
    }

    @Override
    public void run() {
        LiquidTaskManager.getInstance().startTasks();
    }

    public StartTasksJob(int unused) {
    }
}
