package push.command;

import android.content.Context;

import app.result.ApiResult;
import com.heytap.mcs.taldalor.model.message.CommandMessage;

/**
 * Handles one CommandMessage. Implementations here may return null when they have nothing to report
 * back.
 */
public interface CommandProcessor {
    ApiResult process(Context context, CommandMessage dcoreMessage) throws Exception;
}
