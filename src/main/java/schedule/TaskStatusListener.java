package schedule;

/**
 * Told whether timed messages are still waiting, so that the repeating alarm is kept or
 * cancelled.
 */
public interface TaskStatusListener {
    void onTaskStatus(boolean complete);
}
