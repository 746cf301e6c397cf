/*
 * A task of type 6 that always succeeds; its priority of 1 allows a single attempt.
 */
package app.task;

public class StatsTask extends BaseTask {

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean process() {
        return true;
    }
}
