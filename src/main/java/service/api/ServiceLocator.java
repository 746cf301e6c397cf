/*
 * Gives access to the C2sManager, BitmapProvider and EventReporter registered in ServiceRegistry.
 * The bitmap and event lookups run once on first use and keep their result, null included. The
 * C2sManager lookup is repeated on each call until it finds a registered service, and a dummy
 * stands in until then.
 */
package service.api;

import app.log.McsLog;

/**
 * 服务定位器
 * 提供各种系统服务的获取功能，采用静态内部类进行单例管理
 */
public class ServiceLocator {

    /**
     * C2S管理器的空操作实现
     */
    public static final class DummyC2sManager implements C2sManager {
        /**
         * 发送消息的空操作实现
         * @param message 消息内容
         * @return 返回原始消息
         */
        @Override
        public String sendMessage(String message) {
            McsLog.debugTagged("com.heytap.mcs---", "c2sManager dummy");
            // The dummy logs the call and echoes its input unchanged, e.g. sendMessage("x")
            // returns "x".
            return message;
        }
    }

    /**
     * 位图提供者持有者
     */
    public static final class BitmapProviderHolder {
        public static final BitmapProvider INSTANCE = ServiceRegistry.getService(BitmapProvider.class);
    }

    /**
     * 事件报告器持有者
     */
    public static final class EventReporterHolder {
        public static final EventReporter INSTANCE = ServiceRegistry.getService(EventReporter.class);
    }

    public static C2sManager c2sManager; // C2S管理器实例

    /**
     * 获取C2S（客户端到服务器）管理器
     * @return C2S管理器实例，如果不可用则返回空操作实现
     */
    public static final C2sManager getC2sManager() {
        C2sManager manager = c2sManager;
        if (manager == null) {
            // Reading the field again under the lock means that two threads which both saw null do
            // not both run the lookup once one of them has stored a result.
            synchronized (ServiceLocator.class) {
                manager = c2sManager;
                if (manager == null) {
                    manager = ServiceRegistry.getService(C2sManager.class);
                    c2sManager = manager;
                }
            }
        }

        // 空操作实现不缓存，之后仍会重新查找已注册的服务
        return manager == null ? new DummyC2sManager() : manager;
    }

    /**
     * 获取位图提供者
     * @return Bitmap提供者实例，如果不可用则返回null
     */
    public static BitmapProvider getBitmapProvider() {
        return BitmapProviderHolder.INSTANCE;
    }

    /**
     * 获取事件报告器
     * @return 事件报告器实例，如果不可用则返回null
     */
    public static EventReporter getEventReporter() {
        return EventReporterHolder.INSTANCE;
    }
}
