package push.command;

import android.content.Context;

import app.result.ApiResult;
import com.heytap.mcs.opush.model.message.DcoreMessage;

/**
 * Handles one DcoreMessage. Implementations here may return null when they have nothing to report
 * back.
 */
public interface CommandProcessor {
    ApiResult process(Context context, DcoreMessage dcoreMessage) throws Exception;
}
