/*
 * A single-threaded worker whose pending tasks sit in a PriorityMessageTaskBlockingQueue
 * constructed with 256. It is shared as one instance, created when Holder is first accessed.
 */
package executor2;

import com.heytap.mcs.biz.message.executors.PriorityMessageTaskBlockingQueue;

public class BizMessageWorker extends BaseMessageWorker {
    public static final String NAME = "BizMsgWorker";
    public static final int MAX_QUEUE_SIZE = 256;

    public BizMessageWorker() {
        super(MIN_THREAD_COUNT, new PriorityMessageTaskBlockingQueue(MAX_QUEUE_SIZE), NAME);
    }

    public static BizMessageWorker getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public boolean submit(Runnable runnable) {
        // Only delegates, so behaviour is exactly BaseMessageWorker.submit.
        return super.submit(runnable);
    }

    public static class Holder {
        public static BizMessageWorker INSTANCE = new BizMessageWorker();
    }


}
