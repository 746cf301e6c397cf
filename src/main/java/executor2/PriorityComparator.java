/*
 * Reverses the natural order of priority() by comparing b against a, for sorting PushTask entries
 * or ordering a priority queue.
 */
package executor2;

import java.util.Comparator;

import push.task2.PushTask;

/**
 * 此类用于比较两个消息任务的优先级，
 * 优先级高的排在前面，null 排在最后。
 */

public class PriorityComparator implements Comparator<PushTask> {

    public PriorityComparator() {
    }

    @Override
    public int compare(PushTask a, PushTask b) {
        if (a == null && b == null) {
            return 0;
        } else if (a == null) {
            return 1;
        } else if (b == null) {
            return -1;
        }
        // For example, a with priority 8 and b with 3 gives Integer.compare(3, 8) = -1, so a sorts
        // first.
        return Integer.compare(b.priority(), a.priority());
    }

}
