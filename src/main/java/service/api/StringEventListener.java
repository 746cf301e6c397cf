package service.api;

/**
 * 字符串事件监听器接口
 * 用于监听字符串类型的事件
 */
public interface StringEventListener {

  /**
   * 事件回调
   * @param event 事件内容
   */
  void onEvent(String event);
}
