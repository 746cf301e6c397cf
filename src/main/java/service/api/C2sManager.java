package service.api;

/**
 * C2S（客户端到服务器）管理器接口
 */
public interface C2sManager {

  /**
   * 发送消息
   * @param message 要发送的消息内容
   * @return 处理结果
   */
  String sendMessage(String message);
}
