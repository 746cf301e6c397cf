package service.api;

import com.heytap.mcs.dependencyregistry.RegisterAppLaunchType;

import java.util.List;

/**
 * 应用启动注册器接口
 * 用于注册应用启动事件的监听
 */
public interface AppLaunchRegistrar {

    /**
     * 注册应用启动监听
     * @param registerType 注册类型
     * @param appList 应用包名列表
     * @param listener 事件监听器
     */
    void registerAppLaunch(RegisterAppLaunchType registerType, List<String> appList, AppEventListener listener);
}
