/*
 * Marker type for dispatch jobs. Extending PushRunnable lets TaskExecutors accept and run them.
 */
package liquid.dispatch;

import push.task2.PushRunnable;

public interface LiquidJob extends PushRunnable {
}
