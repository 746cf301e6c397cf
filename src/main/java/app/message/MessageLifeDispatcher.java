/*
 * Hands one MessageProcessLifeModel to top-message handlers, making new handler objects on every
 * call.
 */
package app.message;

import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

import topmessage.BaseTopMessageHandler;
import topmessage.CircularRankingTopHandler;
import topmessage.CircularTopHandler;
import topmessage.LandscapeTopHandler;

/**
 * Dispatcher for top message lifecycle - routes to specific handlers
 */
public class MessageLifeDispatcher {

    public static void dispatch(MessageProcessLifeModel model, boolean isForegroundEnabled) {
        // With the flag set, the ranking and circular handlers run first, in that order; the
        // landscape handler runs in every case and receives the flag itself.
        if (isForegroundEnabled) {
            BaseTopMessageHandler rankingHandler = new CircularRankingTopHandler();
            BaseTopMessageHandler circularHandler = new CircularTopHandler();
            rankingHandler.handleMessage(model);
            circularHandler.handleMessage(model);
        }
        BaseTopMessageHandler landscapeHandler = new LandscapeTopHandler(isForegroundEnabled);
        landscapeHandler.handleMessage(model);
    }
}
