/*
 * Hands out the registered GameStatusProvider and StringEventListener. Each is looked up from
 * ServiceRegistry once, when the getter first loads its holder class, and kept for good. A service
 * registered after that first call is never seen, and a null found then stays null.
 */
package service.api;

/**
 * 服务访问器
 * 提供各种服务的访问入口
 */
public class ServiceAccessor {

    /**
     * 游戏状态提供者持有者
     */
    public static final class GameStatusProviderHolder {
        public static final GameStatusProvider INSTANCE =
                ServiceRegistry.getService(GameStatusProvider.class);
    }

    /**
     * 字符串事件监听器持有者
     */
    public static final class StringEventListenerHolder {
        public static final StringEventListener INSTANCE =
                ServiceRegistry.getService(StringEventListener.class);
    }

    /**
     * 获取游戏状态提供者
     * @return 游戏状态提供者实例
     */
    public static GameStatusProvider getGameStatusProvider() {
        return GameStatusProviderHolder.INSTANCE;
    }

    /**
     * 获取字符串事件监听器
     * @return 字符串事件监听器实例
     */
    public static StringEventListener getStringEventListener() {
        return StringEventListenerHolder.INSTANCE;
    }
}
