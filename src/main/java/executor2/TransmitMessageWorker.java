/*
 * A single-threaded worker over a LinkedBlockingDeque whose capacity reuses
 * BizMessageWorker.MAX_QUEUE_SIZE, 256. It is held as one instance through Holder.
 */
package executor2;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 透传消息特殊执行器，单独处理透传消息
 */

public class TransmitMessageWorker extends BaseMessageWorker {
    public static final String NAME = "TransMsgWork";
    public static final int THREAD_COUNT = 1;

    public TransmitMessageWorker() {
        // MAX_QUEUE_SIZE is a compile-time constant, so reading it here does not create the biz
        // worker singleton.
        super(THREAD_COUNT, new LinkedBlockingDeque(BizMessageWorker.MAX_QUEUE_SIZE), NAME);
    }

    public static TransmitMessageWorker getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static TransmitMessageWorker INSTANCE = new TransmitMessageWorker();
    }
}
