package service.api;

/**
 * 游戏状态提供者接口
 * 提供获取游戏状态的功能
 */
public interface GameStatusProvider {

  /**
   * 获取游戏状态
   * @param packageName 游戏包名
   * @param token 令牌
   * @return 游戏状态码
   */
  int getGameStatus(String packageName, String token);
}
