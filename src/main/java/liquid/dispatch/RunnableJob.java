/*
 * Adapts a plain Runnable into a LiquidJob. run does nothing when the wrapped runnable is null.
 */
package liquid.dispatch;

/**
 * Runnable 任务包装器
 */
public class RunnableJob implements LiquidJob {
    public Runnable runnable;

    public RunnableJob(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
