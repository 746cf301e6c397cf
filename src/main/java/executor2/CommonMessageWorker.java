/*
 * A single-threaded worker over a LinkedBlockingDeque capped at 3000 pending tasks, held as one
 * instance created when Holder is first accessed.
 */
package executor2;

import java.util.concurrent.LinkedBlockingDeque;

public class CommonMessageWorker extends BaseMessageWorker {
    public static final int THREAD_COUNT = 1;
    public static final String NAME = "comMsgWorker";
    /**
     * Once 3000 tasks are waiting and the thread is busy, further submits return false.
     */
    public static final int MAX_QUEUE_SIZE = 3000;

    public CommonMessageWorker() {
        super(THREAD_COUNT, new LinkedBlockingDeque(MAX_QUEUE_SIZE), NAME);
    }

    public static CommonMessageWorker getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static CommonMessageWorker INSTANCE = new CommonMessageWorker();
    }
}
