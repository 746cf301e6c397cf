/*
 * The contract shared by the workers: expose the queue of pending tasks, and submit a runnable,
 * reporting whether it was accepted.
 */
package executor2;

import java.util.concurrent.BlockingQueue;

public interface MessageTaskQueue {
    //get queue
    BlockingQueue getQueue();

    //submit
    boolean submit(Runnable runnable);
}
