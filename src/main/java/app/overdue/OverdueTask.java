/*
 * One-method contract for overdue work, run with a Context.
 */
package app.overdue;

import android.content.Context;

public interface OverdueTask {

    void run(Context context);
}
