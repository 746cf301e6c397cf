/*
 * Appends value to the caller's list, then returns count increased by priority.
 */
package app.push.notify;

import java.util.List;

public final class NumberListUtil {
    public static int addAndSum(int value, List<Integer> list, int count, int priority) {
        list.add(value);
        count += priority;
        return count;
    }
}
