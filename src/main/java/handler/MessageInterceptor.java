/*
 * Lets implementers veto a notification message, optionally using its material list; both checks
 * default to false, so an implementation overriding neither intercepts nothing.
 */
package handler;

import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.List;

public interface MessageInterceptor {
    /**
     * 拦截规则
     *
     * @param message 消息体
     * @return  是否拦截此消息
     */
    default boolean shouldIntercept(NotificationMessage2 message) {
        return false;
    }

    default boolean shouldInterceptWithExtras(NotificationMessage2 message, List<MaterialInfo> materialInfoList) {
        return false;
    }
}
