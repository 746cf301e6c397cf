/*
 * A task of type 2 that always succeeds, so it is marked done on its first run.
 */
package app.task;

public class ConfigTask extends BaseTask {

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public boolean process() {
        return true;
    }
}
