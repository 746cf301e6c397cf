package push.parser;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;

/**
 * 消息解析器
 */
public interface MessageParser {
    <T> BaseMessage2 parse(T t);
}
