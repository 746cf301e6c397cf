/*
 * Keeps one implementation per service type in a shared concurrent map keyed by the exact Class
 * object, and hands it back through a checked cast. Registering again under the same class
 * replaces the old entry. Holders in ServiceAccessor and ServiceLocator that already looked a
 * service up keep their old value.
 */
package service.api;

import app.log.McsLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册表
 * 管理系统中的各种服务的注册和获取
 */
public class ServiceRegistry {

    // 存储所有注册的服务的Map，使用ConcurrentHashMap保证线程安全
    public static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    // 日志标签
    public static final String logTag = "k";

    /**
     * 获取指定类型的服务
     * @param <T> 服务类型
     * @param serviceClass 服务类
     * @return 服务实例，如果不存在或类型不匹配则返回null
     */
    public static <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        // Lookup uses the exact key, so asking for a supertype or subtype of the registered class
        // returns null.
        if (service == null) {
            return null;
        }

        try {
            // A value of the wrong type, e.g. one put into the public map directly, yields null
            // rather than a ClassCastException.
            return serviceClass.cast(service);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * 注册服务
     * @param <T> 服务类型
     * @param serviceClass 服务类
     * @param implementation 服务实现
     * @throws IllegalArgumentException 当serviceClass或implementation为null时抛出
     */
    public static <T> void registerService(Class<T> serviceClass, T implementation) {
        // Nulls are rejected up front with IllegalArgumentException, since the concurrent map
        // would refuse null keys or values anyway.
        if (serviceClass == null || implementation == null) {
            throw new IllegalArgumentException("Service class and implementation cannot be null");
        }
        services.put(serviceClass, implementation);
    }

    /**
     * 清除所有注册的服务
     */
    public static void clear() {
        services.clear();
    }

    /**
     * 打印所有注册的服务信息到日志
     */
    public static void logServices() {
        McsLog.debugTagged(logTag, "Registered services:");
        for (Map.Entry<Class<?>, Object> entry : services.entrySet()) {
            McsLog.debugTagged(logTag, String.format("Service: %s, Implementation: %s",
                    entry.getKey().getName(), entry.getValue().getClass().getName()));
        }
    }
}
