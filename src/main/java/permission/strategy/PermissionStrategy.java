package permission.strategy;

import android.content.Context;

import java.util.List;

/**
 * 权限策略接口
 * 所有具体策略类需实现此接口以定义权限查询逻辑
 */
public interface PermissionStrategy {

    /**
     * 查询并处理权限结果
     *
     * @param context      应用上下文
     * @param packageNames 目标包名列表
     */
    public void queryPermissions(Context context, List<String> packageNames);
}
