/*
 * Single-method predicate that decides, given a Context, whether to accept a message.
 */
package push.task;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;

public interface MessageFilter {
    boolean accept(Context context, BaseMessage2 baseMessage2);
}
