/*
 * Abstract MessageParser adding parsePushMessage for wrapped IPushMessage input; subclasses
 * implement both methods.
 */
package push.parser;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.push.proto.PushProto;

/**
 * Push消息的解析器
 */
public abstract class PushMessageParser2 implements MessageParser {
    public abstract BaseMessage2 parsePushMessage(PushProto.IPushMessage pushMessage);
}
