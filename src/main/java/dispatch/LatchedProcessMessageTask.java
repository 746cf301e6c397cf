/*
 * Wraps ProcessMessageTask so each run counts down a shared CountDownLatch when it ends, whether
 * stop() returns or throws. A caller can therefore wait for a batch of submitted messages. It
 * reports a fixed priority of 4 instead of its runState.
 */
package dispatch;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;

import java.util.concurrent.CountDownLatch;

import push.task.MessageFilter;

/**
 * 带有CountDownLatch的ProcessMessageTask
 * 用于在任务完成时通知外部
 */
public class LatchedProcessMessageTask extends ProcessMessageTask {

    /**
     * May be null, in which case stop() counts nothing down.
     */
    public CountDownLatch latch;

    public LatchedProcessMessageTask(Context context, MessageFilter processor, BaseMessage2 message,
                                     CountDownLatch latch) {
        super(context, processor, message);
        this.latch = latch;
    }

    @Override
    public void release() {
        super.release();
     }

    @Override
    public void stop() {
        // The count-down sits in finally so that a processing error still releases one latch slot.
        // Without it, the waiting thread would block until its own timeout.
        try {
            super.stop();
        } finally {
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    public int priority() {
        return 4;
    }

 }
