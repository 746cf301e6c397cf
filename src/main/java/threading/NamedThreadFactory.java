/*
 * Names each new thread as the prefix, a dash and a counter starting at 1, giving prefix-1,
 * prefix-2 and so on; the atomic counter keeps concurrent calls from sharing a number.
 */
package threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    
    public final String namePrefix;
    public final AtomicInteger counter = new AtomicInteger(1);

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + counter.getAndIncrement());
    }
}
