package service.api;

import android.content.Context;

import java.util.Map;

/**
 * 事件报告器接口
 * 用于上报各种事件和数据
 */
public interface EventReporter {

  /**
   * 上报事件
   * @param event 事件内容
   */
  void reportEvent(String event);

  /**
   * 带参数上报事件
   * @param context Android上下文
   * @param busiId 业务ID
   * @param eventName 事件名称
   * @param params 事件参数
   */
  void reportEventWithParams(Context context, String busiId, String eventName, Map<String, String> params);
}
