/*
 * Runs a push message through a fixed pipeline of subclass hooks to decide whether it is accepted:
 * gate, already-handled, drop, optional conversion, jump check, material check, intercept, then
 * onProcessed. A failed jump or material check can restart the whole pipeline when shouldRetry
 * agrees, and the retrying field is set so hooks can tell a retry from the first pass. Commercial
 * notice support is read once at construction and kept in supported.
 */
package app.push.notify;

import android.content.Context;

import app.log.McsLog;
import app.voice.BaseMessageProcessor;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;

/**
 * 消息处理基类
 *
 * @param <T> 参数类型
 */
public abstract class AbstractMessageProcessor<T extends BaseMessage2> extends BaseMessageProcessor {

    /**
     * Computed once in the constructor; false if the support check throws.
     */
    public final boolean supported;
    /**
     * True while accept re-enters itself after a failed check; reset to false once the jump and
     * material checks end without another retry.
     */
    public boolean retrying = false;

    public AbstractMessageProcessor() {
        super(0);
        // Starts false so that an exception in the check leaves the processor unsupported; finally
        // assigns the final field exactly once.
        boolean result = false;
        try {
            result = CommercializationNoticeChecker.isCommercializationNoticeSupported(BaseApplication.getAppContext());
        } catch (Exception e) {
        } finally {
            supported = result;
        }
    }

    @Override
    public boolean accept(Context context, BaseMessage2 message) {
        // canProcess gates everything, and isHandled reports acceptance before drop or any check
        // runs.
        if (!canProcess(context, message)) {
            return false;
        }
        if (isHandled(context, (T) message)) {
            return true;
        }
        if (shouldDrop(context, (T) message)) {
            return false;
        }
        // From here on every hook sees the converted message, and a retry re-enters accept with
        // it, so needsConversion applies again to the converted object.
        if (needsConversion()) {
            message = convertMessage((T) message);
        }
        McsLog.debug("loop process with:" + message);
        if (!checkJump(context, (T) message)) {
            McsLog.debug("loop process with:jump fail");
            // A retry restarts accept from canProcess, and it repeats for as long as the check
            // fails and shouldRetry returns true.
            if (shouldRetry(context, (T) message)) {
                retrying = true;
                return accept(context, message);
            }
            retrying = false;
            return false;
        }
        if (!checkMaterial(context, (T) message)) {
            McsLog.debug("loop process with:material fail");
            if (shouldRetry(context, (T) message)) {
                retrying = true;
                return accept(context, message);
            }
            retrying = false;
            return false;
        }
        retrying = false;
        // Zero means no retry count is set yet, so it is seeded from the notify id; for example,
        // notify id 7 gives 4103.
        if (message.retryCount == 0) {
            message.setRetryCount(message.getNotifyId() + 4096);
        }
        // Returning true here rejects a message that passed every check, so onProcessed is not
        // reached.
        if (intercept(context, (T) message)) {
            return false;
        }
        onProcessed(context, (T) message);
        return true;
    }

    public abstract boolean canProcess(Context context, BaseMessage2 message);

    public BaseMessage2 convertMessage(T message) {
        return message;
    }

    public abstract void onProcessed(Context context, T message);

    public abstract boolean intercept(Context context, T message);

    public abstract boolean shouldDrop(Context context, T message);

    public abstract boolean checkJump(Context context, T message);

    public abstract boolean checkMaterial(Context context, T message);

    public boolean isSupported() {
        return supported;
    }

    /**
     * The default never retries, so a failed check rejects at once.
     */
    public boolean shouldRetry(Context context, T message) {
        return false;
    }

    public boolean needsConversion() {
        return false;
    }

    /**
     * The default treats no message as already handled.
     */
    public boolean isHandled(Context context, T message) {
        return false;
    }
}
