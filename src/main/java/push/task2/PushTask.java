package push.task2;

/**
 * PushTask 是一个推送任务接口。
 * 继承自 PushRunnable 接口，实现对任务的控制和监控。
 * @see PushRunnable
 */
public interface PushTask extends PushRunnable {

    /**
     * run() comes from Runnable, so a task can be passed wherever a Runnable is accepted.
     */
    public String getTaskId();

    public String getDeviceId();

    public void release();

    public int getRetryCount();

    /**
     * 停止推送任务。
     */
    void stop();

    /**
     * 获取推送任务的优先级。
     *
     * @return 优先级
     */
    int priority();

    /**
     * 开始推送任务。
     */
    void start();
}
