/*
 * Queries a system content provider for the Doze permission state of the given packages and
 * uploads the results under type code 4. fetchDozeGrants acquires an unstable client for the
 * authority and calls checkPermissionGrant with the names under caller_pkg_list. It pairs the
 * returned pkgList and permissionList entries by index into PermissionInfo objects.
 * queryPermissions then uploads them in batches of at most 1000. A client that was acquired is
 * closed on every exit, and any exception yields an empty list.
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
 * Doze权限策略
 * 通过Content Provider查询应用后台运行限制（Doze）权限状态
 */
public class DozeStrategy implements PermissionStrategy {
    public static final String TAG = "DozeStrategy";

    /**
     * Content Provider相关常量
     */
    public static final String AUTHORITY = "com.oplus.protection.doze.permission.provider";
    /**
     * Built from AUTHORITY. KillOrProtectStrategy and LockAppStrategy use the same key names with
     * their own authority or call method.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String CHECK_METHOD = "checkPermissionGrant";
    public static final String PKG_LIST_KEY = "pkgList";
    public static final String PERMISSION_LIST_KEY = "permissionList";
    public static final String CALLER_PKG_LIST_KEY = "caller_pkg_list";

    @Override
    public void queryPermissions(Context context, List<String> packageNames) {
        // Never null, because fetchDozeGrants returns a list on every path. Example: 1001 results
        // upload as [0,1000) and [1000,1001).
        List<PermissionInfo> queryResult = fetchDozeGrants(packageNames);
        int UPLOAD_LIST_SIZE = 1000;
        int size = queryResult.size();
        int fromIndex;
        int toIndex;
        for (fromIndex = 0; fromIndex < size; fromIndex = toIndex) {
            toIndex = fromIndex + UPLOAD_LIST_SIZE;
            reportPermissions(context, queryResult.subList(fromIndex, Math.min(toIndex, size)));
        }
    }

    /**
     * 查询Doze权限状态
     *
     * @param packageNames 目标包名列表
     * @return Doze权限信息列表
     */
    private List<PermissionInfo> fetchDozeGrants(List<String> packageNames) {
        if (McsLog.isLogOrHLogEnabled())
            McsLog.debugLogTagged(TAG, "checkDozePermissionGrant: START");
        // Null or empty input returns before any provider is contacted.
        if(packageNames == null || packageNames.isEmpty()){
            return new ArrayList<>();
        }
        try {
            // The provider is reached through the application context from BaseApplication.
            Context context = BaseApplication.getAppContext();
            // 1. 获取Content Provider客户端
            ContentProviderClient contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI);
            try {
                // acquireUnstableContentProviderClient returns null when no provider matches the
                // authority; the finally block still runs but skips close.
                if(contentProviderClient == null){
                    if(McsLog.logEnabled)  McsLog.warnTagged(TAG, "checkDozePermissionGrant: contentProviderClient is null ");
                    return new ArrayList<>();
                }
                // 2. 封装查询参数
                Bundle args = new Bundle();
                // Copied into an ArrayList because putStringArrayList requires that type; the
                // caller's list is left as it is.
                ArrayList<String> pkgList = new ArrayList<>(packageNames);
                args.putStringArrayList(CALLER_PKG_LIST_KEY, pkgList);
                // 3. 调用Provider查询权限
                Bundle extra = contentProviderClient.call(CHECK_METHOD, null, args);
                if (extra != null) {
                    List<String> resPackageList = extra.getStringArrayList(PKG_LIST_KEY);
                    List<Integer> resPermissionList = extra.getIntegerArrayList(PERMISSION_LIST_KEY);
                    List<PermissionInfo> permissionInfoList = new ArrayList<>();
                    // If either list is missing, the result is an empty list rather than an error.
                    if (resPackageList != null && resPermissionList != null) {
                        for (int i = 0; i < resPackageList.size(); i++) {
                            //状态为1表示允许，否则为权限未开启
                            boolean isAllowed = i < resPermissionList.size() && (resPermissionList.get(i) == 1);
                            PermissionInfo info = new PermissionInfo(PermissionType.Doze, resPackageList.get(i), isAllowed, false);
                            permissionInfoList.add(info);
                        }
                    }
                    if (McsLog.logEnabled)
                        McsLog.debugTagged(TAG, "checkDozePermissionGrant: END \n" + permissionInfoList.toString());
                    return permissionInfoList;
                } else {
                    if (McsLog.logEnabled)
                        McsLog.debugTagged(TAG, "checkDozePermissionGrant: result is null ");
                }
            } finally {
                // Closing here covers the early return, the normal return and any exception thrown
                // by call.
                if (contentProviderClient != null) {
                    contentProviderClient.close();
                }
            }
        } catch (Exception e) {
            // Exceptions from acquiring, calling or reading are reported through ErrorLogger only
            // when logging is on; an empty list follows.
            if (McsLog.logEnabled)
                ErrorLogger.logException(e, new StringBuilder("error happened in checkDozePermissionGrant :"), TAG);
        }
        return new ArrayList<>();
    }
    
    /**
     * 上报权限统计数据
     *
     * @param context  应用上下文
     * @param queryResult 权限信息列表
     */
    private void reportPermissions(Context context, List<PermissionInfo> queryResult) {
        // 上报权限信息
        if (queryResult != null && !queryResult.isEmpty()) {
            // Doze batches use the false toJson flag, as the alert window and lock app uploads do.
            String jsonString = SwitchJsonConverter.toJson(queryResult, false);
            // 上报类型 4：Doze权限
            OplusStatistics.onSysPermission(context, 4, jsonString);
        } else {
            if (McsLog.isLogOrHLogEnabled())
                McsLog.warnLogTagged(TAG, "queryDozePermission: result is empty");
        }
    }
}
