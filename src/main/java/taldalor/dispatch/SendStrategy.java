/*
 * Contract for anything that turns a message, context and string into a MessageConfig.
 */
package taldalor.dispatch;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;

public interface SendStrategy {

    MessageConfig createConfig(

            Context s,
            BaseMessage2 baseMessage,
            String string);
}
