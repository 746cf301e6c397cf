/*
 * Holds one PermissionStrategy per PermissionType in a HashMap and hands them out as a list for
 * callers to run. The two register methods and addStrategy all use put, so registering a type
 * again replaces its earlier strategy. getStrategies returns a new list in the map's unspecified
 * iteration order.
 */
package permission.strategy;

import com.heytap.mcs.addition.permissionstatistic.PermissionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 策略注册表
 * 用于管理和注册各种权限策略，提供策略的添加和获取功能
 */
public class StrategyRegistry {

    // 使用HashMap存储权限类型与策略的映射关系
    public final Map<PermissionType, PermissionStrategy> strategies = new HashMap<>();

    /**
     * 注册分组一：启动权限与悬浮窗权限策略
     * 
     * 将组合启动权限(CombinedStartAndAss)映射到AutoAndAssStrategy，
     * 将悬浮窗权限(AlertWindow)映射到AlertWindowStrategy
     */
    public void registerStartAndWindowStrategies() {
        // This one entry covers both the auto-start and the associated-start uploads.
        strategies.put(PermissionType.CombinedStartAndAss, new AutoAndAssStrategy());
        strategies.put(PermissionType.AlertWindow, new AlertWindowStrategy());
    }

    /**
     * 注册分组二：保活、应用锁和待机权限组策略
     * 
     * 注册进程保活权限(KeepAlive)、应用锁定权限(LockApp)
     * 和系统待机权限(Doze)的具体策略实现
     */
    public void registerKillLockDozeStrategies() {
        strategies.put(PermissionType.KeepAlive, new KillOrProtectStrategy());
        strategies.put(PermissionType.LockApp, new LockAppStrategy());
        strategies.put(PermissionType.Doze, new DozeStrategy());
    }

    /**
     * 添加单个权限策略
     * 
     * @param type 权限类型
     * @param strategy 对应的权限策略实例
     */
    public void addStrategy(PermissionType type, PermissionStrategy strategy) {
        strategies.put(type, strategy);
    }

    /**
     * 获取所有已注册的权限策略
     * 
     * @return 权限策略列表
     */
    public List<PermissionStrategy> getStrategies() {
        // Returns a copy, so changes to the returned list do not affect the map.
        return new ArrayList<>(strategies.values());
    }
}
