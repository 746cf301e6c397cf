/*
 * Creates threads that all carry the same given name; BaseMessageWorker uses it for each worker's
 * pool.
 */
package executor2;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    public final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, name);
    }

}
