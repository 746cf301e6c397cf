/*
 * Reads the auto-start and associated-start states of the given packages through a single
 * reflective activity manager call and reports them as two separate statistics streams.
 * fetchStartAndAssInfo gets a bundle from that call, which PermissionParser turns into per-package
 * records. queryPermissions splits each record into one auto-start entry and one associated-start
 * entry, then uploads each list in batches of up to 1000 through reportPermissions. Query failures
 * are logged and yield an empty list, which ends the run without any upload.
 */
package permission.strategy;

import android.content.Context;
import android.os.Bundle;

import app.log.McsLog;
import app.notification.stat.SwitchJsonConverter;
import app.permission3.PermissionParser;
import com.heytap.mcs.addition.permissionstatistic.PermissionType;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import permission.model.PermissionInfo;
import app.permissioninfo.StartAndAssInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 自启动与关联启动权限策略
 * 用于查询应用的自启动权限和关联启动权限状态
 * 支持根据类型上报不同的权限统计数据
 */
public class AutoAndAssStrategy implements PermissionStrategy {

    public static final String TAG = "AutoAndAssStrategy";

    /**
     * 查询自启动与关联启动权限并上报结果
     *
     * @param context      应用上下文
     * @param packageNames 目标包名列表
     */
    @Override
    public void queryPermissions(Context context, List<String> packageNames) {
        // 1.查询权限信息
        List<StartAndAssInfo> queryResult = fetchStartAndAssInfo(packageNames);
        // Returns before any list is built, so an empty or failed query uploads nothing under
        // either type.
        if (queryResult == null || queryResult.isEmpty()) {
            McsLog.debugTagged(TAG, "queryStartAndAssPermission: result is empty");
            return;
        }
        // 2.上报权限信息
        List<PermissionInfo> autoStartInfos = new ArrayList<>();
        List<PermissionInfo> assStartInfos = new ArrayList<>();
        // Null records are skipped. Every other record adds exactly one entry to each list, so
        // both lists end up the same size and in the same package order.
        for(StartAndAssInfo item : queryResult) {
            if(item == null) continue;
            PermissionInfo autoStartInfo = new PermissionInfo(PermissionType.AutoStart, item.getPackageName(), item.isAutoStartAllowed(), item.isAutoStartForced());
            autoStartInfos.add(autoStartInfo);
            PermissionInfo assStartInfo = new PermissionInfo(PermissionType.AssociatedStart, item.getPackageName(), item.isAssociatedStartAllowed(), item.isAssociatedStartForced());
            assStartInfos.add(assStartInfo);
        }
        // For example, 1500 records give auto-start uploads for 0–999 and 1000–1499, then the same
        // two ranges for associated start. fromIndex and toIndex are shared by both loops; the
        // second loop's initializer resets fromIndex to 0.
        int UPLOAD_LIST_SIZE = 1000;
        int size = autoStartInfos.size();
        int fromIndex;
        int toIndex;
        for (fromIndex = 0; fromIndex < size; fromIndex = toIndex) {
            toIndex = fromIndex + UPLOAD_LIST_SIZE;
            //自启动
            reportPermissions(context, autoStartInfos.subList(fromIndex, Math.min(toIndex, size)), 5);
        }
        size = assStartInfos.size();
        for (fromIndex = 0; fromIndex < size; fromIndex = toIndex) {
            toIndex = fromIndex + UPLOAD_LIST_SIZE;
            //关联启动
            reportPermissions(context, assStartInfos.subList(fromIndex, Math.min(toIndex, size)), 6);
        }
    }

    /**
     * 查询自启动与关联启动权限状态
     *
     * @param packageNames 目标包名列表
     */
    public final List<StartAndAssInfo> fetchStartAndAssInfo(List<String> packageNames) {
        if (McsLog.isLogOrHLogEnabled())
            McsLog.debugLogTagged(TAG, "checkCombinedStartAndAss: START");
        // A null or empty input returns a new empty list before any reflection, so no activity
        // manager instance is created.
        if (packageNames == null || packageNames.isEmpty()) return new ArrayList<>();
        // Starts as Bundle.EMPTY so that any caught failure below leaves an empty bundle, and the
        // method then returns an empty list instead of null.
        Bundle permissionResult = Bundle.EMPTY;
        try {
            Class<?> cls = Class.forName("android.app.OplusActivityManager");
            // 调用getStartPermission方法
            Method method = cls.getDeclaredMethod("getStartPermission", List.class);
            // 获取OplusActivityManager实例
            Object activityManager = cls.newInstance();
            // The manager is created through its no-argument constructor on every call, and the
            // names are passed as a fresh ArrayList copy of the input.
            permissionResult = (Bundle) method.invoke(activityManager, new ArrayList<>(packageNames));
        } catch (ClassNotFoundException |
                 NoSuchMethodException |
                 IllegalAccessException |
                 InvocationTargetException e) {
            // Every throwable is swallowed and the branches differ only in their log text, so
            // callers cannot tell a failure from a query that returned no data.
            if (McsLog.logEnabled)
                McsLog.errorTagged(TAG, "checkCombinedStartAndAssGrant: revoke error" + e);
        } catch (SecurityException se) {
            if (McsLog.logEnabled)
                McsLog.errorTagged(TAG, "checkCombinedStartAndAssGrant: security error" + se);
        } catch (Throwable e) {
            if (McsLog.logEnabled)
                McsLog.errorTagged(TAG, "checkCombinedStartAndAssGrant: error" + e);
        }
        if (McsLog.logEnabled)
            McsLog.debugTagged(TAG, "checkCombinedStartAndAss: END");
        // A null bundle from the invoked method is handled the same way as an empty one.
        if (permissionResult != null && !permissionResult.isEmpty()) {
            //应用权限信息bundle转list
            return PermissionParser.parsePermissionResult(permissionResult);
        } else {
            McsLog.debugTagged(TAG, "checkAutoAndAssGrant: result is null ");
            return new ArrayList<>();
        }
    }

    /**
     * 上报权限统计数据
     *
     * @param context    应用上下文
     * @param infos      权限信息列表
     * @param uploadType 上报类型（5：自启动，6：关联启动）
     */
    public final void reportPermissions(Context context, List<PermissionInfo> infos, int uploadType) {
        // 上报权限信息（若有数据）
        if (infos != null && !infos.isEmpty()) {
            // The whole batch is serialised to one JSON string and uploaded under the caller's
            // type. Unlike the query, this method does not catch exceptions from conversion or
            // upload.
            String jsonString = SwitchJsonConverter.toJson(infos, true);
            OplusStatistics.onSysPermission(context, uploadType, jsonString);
        } else {
            if (McsLog.isLogOrHLogEnabled())
                McsLog.warnLogTagged(TAG, "queryStartAndAssPermission: result is empty");
        }
    }
}
