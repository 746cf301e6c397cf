/*
 * Queries a system protection content provider for the keep-alive state of the given packages and
 * uploads the results under type code 2. fetchKillOrProtectGrants calls checkKillOrProtectGrant
 * with the names in caller_pkg_list. It pairs the returned pkgList and permissionList by index,
 * and a status of 1 means allowed. queryPermissions uploads the list in batches of at most 1000,
 * and reportPermissions serializes each batch with the true toJson flag. Any exception yields an
 * empty list.
 */
package permission.strategy;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.log.McsLog;
import app.notification.stat.SwitchJsonConverter;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.permissionstatistic.PermissionType;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import permission.model.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程保活权限策略
 * 通过Content Provider查询应用的后台保活权限状态
 * 保活权限允许应用进程在后台持续运行，避免被系统杀死
 */
public class KillOrProtectStrategy implements PermissionStrategy {
    public static final String TAG = "KillOrProtectStrategy";

    /**
     * 进程保护权限Content Provider相关常量
     */
    public static final String AUTHORITY = "com.oplus.protection.permission.provider";
    /**
     * Same authority as LockAppStrategy; only CHECK_METHOD differs, so the provider picks the
     * checked permission from the call method name.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String CHECK_METHOD = "checkKillOrProtectGrant";
    public static final String PKG_LIST_KEY = "pkgList";
    public static final String PERMISSION_LIST_KEY = "permissionList";
    public static final String CALLER_PKG_LIST_KEY = "caller_pkg_list";

    @Override
    public void queryPermissions(Context context, List<String> packageNames) {
        // 1. 查询保活权限信息
        List<PermissionInfo> queryResult = fetchKillOrProtectGrants(context, packageNames);
        // 2. 分页上报（若有数据）
        int UPLOAD_LIST_SIZE = 1000;
        // Always a non-null list, so size() needs no null check even when the provider fails.
        int size = queryResult.size();
        int fromIndex;
        int toIndex;
        // Example: 2000 results give exactly two uploads, [0,1000) and [1000,2000); the loop stops
        // once fromIndex reaches size.
        for (fromIndex = 0; fromIndex < size; fromIndex = toIndex) {
            toIndex = fromIndex + UPLOAD_LIST_SIZE;
            reportPermissions(context, queryResult.subList(fromIndex, Math.min(toIndex, size)));
        }
    }

    /**
     * 上报Kill和Protect权限
     * @param context     应用上下文
     * @param queryResult 权限信息列表
     */
    private void reportPermissions(Context context, List<PermissionInfo> queryResult) {
        // 上报权限信息（若有数据）
        if (queryResult != null && !queryResult.isEmpty()) {
            // This upload uses the true toJson flag, unlike the Doze and lock app uploads; an
            // empty batch only writes a debug log.
            String jsonString = SwitchJsonConverter.toJson(queryResult, true);
            // 上报类型 2：保活权限
            OplusStatistics.onSysPermission(context, 2, jsonString);
        } else {
            if (McsLog.isLogOrHLogEnabled())
                McsLog.debugLogTagged(TAG, "queryKillOrProtectPermission: result is empty");
        }
    }


    /**
     * 查询进程保活权限状态
     *
     * @param context      应用上下文
     * @param packageNames 目标包名列表
     * @return 保活权限信息列表
     */
    public final List<PermissionInfo> fetchKillOrProtectGrants(Context context, List<String> packageNames) {
        if (McsLog.isLogOrHLogEnabled())
            McsLog.debugLogTagged(TAG, "checkKillOrProtectPermissionGrant: START");
        // No names means no provider call and an empty list.
        if(packageNames == null || packageNames.isEmpty()) return new ArrayList<PermissionInfo>();
        try {
            // 1. 获取Content Provider客户端
            ContentProviderClient contentProviderClient = BaseApplication.getAppContext().getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI);
            try {
                // With no matching provider the method returns an empty list, and the finally
                // block sees null and closes nothing.
                if(contentProviderClient == null){
                    if(McsLog.logEnabled) McsLog.warnTagged(TAG, "checkKillOrProtectPermissionGrant: contentProviderClient is null ");
                    return new ArrayList<PermissionInfo>();
                }
                // 2. 封装查询参数
                Bundle args = new Bundle();
                // putStringArrayList needs an ArrayList, so the input is copied, and the caller's
                // list is not modified here.
                ArrayList<String> pkgList = new ArrayList<>(packageNames);
                args.putStringArrayList(CALLER_PKG_LIST_KEY, pkgList);
                // 3. 调用Provider查询权限, 返回的参数中是应用包名和对应的权限状态
                Bundle extra = contentProviderClient.call(CHECK_METHOD, null, args);
                if (extra != null) {
                    List<String> resPackageList = extra.getStringArrayList(PKG_LIST_KEY);
                    List<Integer> resPermissionList = extra.getIntegerArrayList(PERMISSION_LIST_KEY);
                    List<PermissionInfo> permissionInfoList = new ArrayList<>();
                    if (resPackageList != null && resPermissionList != null) {
                        for (int i = 0; i < resPackageList.size(); i++) {
                            //状态为1表示允许，否则为权限未开启
                            boolean isAllowed = i < resPermissionList.size() && (resPermissionList.get(i) == 1);
                            PermissionInfo info = new PermissionInfo(PermissionType.KeepAlive, resPackageList.get(i), isAllowed, false);
                            permissionInfoList.add(info);
                        }
                    }
                    if (McsLog.logEnabled)
                        McsLog.debugTagged(TAG, "checkKillOrProtectPermissionGrant: END \n" + permissionInfoList.toString());
                    return permissionInfoList;
                } else {
                    if (McsLog.logEnabled)
                        McsLog.debugTagged(TAG, "checkKillOrProtectPermissionGrant: contentProviderClient is null ");
                }
            } finally {
                // Runs after the return value is computed, so the client is closed before the list
                // reaches the caller.
                if (contentProviderClient != null) {
                    contentProviderClient.close();
                }
            }
        } catch (Exception e) {
            // Any Exception from the provider, including a failed call, is logged through
            // ErrorLogger only when logging is on; the method then falls through to the empty
            // list.
            if (McsLog.logEnabled)
                ErrorLogger.logException(e, new StringBuilder("error happened in checkKillOrProtectPermissionGrant :"), TAG);
        }
        return new ArrayList<PermissionInfo>();
    }
}
