/*
 * A thread factory that returns null for every runnable, so it never supplies a thread.
 */
package executor2;

import java.util.concurrent.ThreadFactory;

public class NullThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        return null;
    }

}
