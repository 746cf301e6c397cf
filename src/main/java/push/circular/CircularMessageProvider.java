package push.circular;

import androidx.annotation.Nullable;

import com.heytap.mcs.addition.notifi.bean.CircularMessage;

/**
 * 获取通知消息的接口
 */
public interface CircularMessageProvider {

    /**
     * 根据 key 来获取对应的通知消息
     * @param key 消息的 key
     * @return 返回包含消息内容的 CircularMessage 对象
     */
    CircularMessage getCircularMessage(String key);

    /**
     * 获取通知消息的标签数组
     * @return 返回包含消息标签的字符串数组
     */
    String[] getTags();

    /**
     * 获取 fallback key 值，默认为 null
     * @return 返回 fallback key，默认为 null
     */
    @Nullable
    default String getFallbackKey() {
        // Implementations without a fallback inherit null, so callers must handle null.
        return null;
    }

}
