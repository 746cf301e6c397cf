package push.badge;

import app.openid.OpenIdInfo;
import com.heytap.mcs.biz.statistics.data.EventModel;

/**
 * 角标统计事件构建工具类
 *
 * 提供统一的统计事件构建方法
 *
 */
public final class StatEventBuilder {

    /**
     * 构建统计事件模型
     *
     * @param openIdInfo 设备标识信息
     * @param eventModelBuilder 事件构建器
     * @param clientId 客户端 id
     * @param key 键
     * @param value 值
     * @return 事件模型
     */
    public static com.heytap.mcs.biz.statistics.data.EventModel buildEvent(
            OpenIdInfo openIdInfo, EventModel.Builder eventModelBuilder, String clientId, String key, String value) {
        // Device id always comes from openIdInfo, while clientId is passed in separately. A null
        // openIdInfo throws before anything is built.
        return eventModelBuilder.bizDeviceContext(clientId, openIdInfo.getDeviceId())
                .appendKey(key, value)
                .create();
    }
}
