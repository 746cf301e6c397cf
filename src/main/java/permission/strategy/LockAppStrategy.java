/*
 * Queries the protection content provider for the recent-lock grant state of the given packages
 * and uploads the results under type code 3. fetchLockAppGrants sends the names under
 * caller_pkg_list to the checkRecentLockGrant call. It builds one PermissionInfo per returned
 * package name, pairing names and statuses by index. queryPermissions then uploads the list in
 * batches of at most 1000 through reportPermissions. The forced flag is always false here, and any
 * exception yields an empty list.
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
 * 后台锁权限策略
 * 用于查询应用"后台锁定"权限状态（防止应用在后台被系统回收）
 * 通过Content Provider获取权限信息
 */
public class LockAppStrategy implements PermissionStrategy{
    public static final String TAG = "LockAppStrategy";

    /**
     * Content Provider相关常量
     */
    public static final String AUTHORITY = "com.oplus.protection.permission.provider";
    /**
     * Shares its authority with KillOrProtectStrategy, so the two strategies differ only in
     * CHECK_METHOD and the type they record.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String CHECK_METHOD = "checkRecentLockGrant";
    public static final String PKG_LIST_KEY = "pkgList";
    public static final String PERMISSION_LIST_KEY = "permissionList";
    public static final String CALLER_PKG_LIST_KEY = "caller_pkg_list";

    @Override
    public void queryPermissions(Context context, List<String> packageNames) {
        // 1.查询权限信息
        List<PermissionInfo> queryResult = fetchLockAppGrants(packageNames);
        // 2.上报权限信息
        int UPLOAD_LIST_SIZE = 1000;
        // fetchLockAppGrants returns a list on every path, so the batching loop needs no null
        // check.
        int size = queryResult.size();
        int fromIndex;
        int toIndex;
        // Example: 999 results give a single upload of [0,999); 0 results give none.
        for (fromIndex = 0; fromIndex < size; fromIndex = toIndex) {
            toIndex = fromIndex + UPLOAD_LIST_SIZE;
            reportPermissions(context, queryResult.subList(fromIndex, Math.min(toIndex, size)));
        }
    }

    /** 
     * 查询后台锁权限状态 
     * 
     * @param packageNames 目标包名列表 
     * @return 后台锁权限信息列表 
     */
    private List<PermissionInfo> fetchLockAppGrants(List<String> packageNames) {
        if (McsLog.isLogOrHLogEnabled())
            McsLog.debugLogTagged(TAG, "checkLockAppPermissionGrant: START");
        // Empty or null input returns before a provider client is acquired.
        if(packageNames == null || packageNames.isEmpty()) return new ArrayList<>();
        try {
            // 1. 获取Content Provider客户端
            ContentProviderClient contentProviderClient = BaseApplication.getAppContext().getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI);
            try {
                if(contentProviderClient == null){
                    // Null means no provider matches the authority; the method returns an empty
                    // list and the finally block skips close.
                    if(McsLog.logEnabled) McsLog.warnTagged(TAG, "checkLockAppPermissionGrant: contentProviderClient is null ");
                    return new ArrayList<>();
                }
                // 2. 封装查询参数
                Bundle args = new Bundle();
                // The caller's names are copied into the ArrayList that putStringArrayList
                // requires.
                ArrayList<String> pkgList = new ArrayList<>(packageNames);
                args.putStringArrayList(CALLER_PKG_LIST_KEY, pkgList);
                // 3. 调用Provider查询权限
                Bundle extra = contentProviderClient.call(CHECK_METHOD, null, args);
                if (extra != null) {
                    List<String> resPackageList = extra.getStringArrayList(PKG_LIST_KEY);
                    List<Integer> resPermissionList = extra.getIntegerArrayList(PERMISSION_LIST_KEY);
                    List<PermissionInfo> permissionInfoList = new ArrayList<>();
                    // Both keys must be present; otherwise the empty list is returned without a
                    // warning.
                    if (resPackageList != null && resPermissionList != null) {
                        for (int i = 0; i < resPackageList.size(); i++) {
                            //权限状态为1表示允许（已开启），否则为禁止（未开启）
                            boolean isAllowed = i < resPermissionList.size() && (resPermissionList.get(i) == 1);
                            // The name comes from the provider's reply, not from the input, so
                            // packages the provider omits produce no entry.
                            PermissionInfo info = new PermissionInfo(PermissionType.LockApp, resPackageList.get(i), isAllowed, false);
                            permissionInfoList.add(info);
                        }
                    }
                    if (McsLog.logEnabled)
                        McsLog.debugTagged(TAG, "checkLockAppPermissionGrant: END \n" + permissionInfoList.toString());
                    return permissionInfoList;
                } else {
                    // A null reply is only logged, and control falls through to the empty list at
                    // the end.
                    if(McsLog.logEnabled) McsLog.warnTagged(TAG, "checkLockAppPermissionGrant: result is null ");
                }
            } finally {
                // Closes the client on the normal return, the early return and on exceptions
                // alike.
                if (contentProviderClient != null) {
                    contentProviderClient.close();
                }
            }
        } catch (Exception e) {
            // Logged only when logging is on; the result is then the empty list below.
            if (McsLog.logEnabled)
                ErrorLogger.logException(e, new StringBuilder("error happened in checkLockAppPermissionGrant :"), TAG);
        }
        return new ArrayList<>();
    }

    private void reportPermissions(Context context, List<PermissionInfo> queryResult) {
        // 2.上报权限信息
        if (queryResult != null && !queryResult.isEmpty()) {
            // false is the toJson flag used for this type.
            String jsonString = SwitchJsonConverter.toJson(queryResult, false);
            // 上报类型 3：后台锁权限
            OplusStatistics.onSysPermission(context, 3, jsonString);
        } else {
            if(McsLog.isLogOrHLogEnabled()) McsLog.warnLogTagged(TAG, "queryLockAppPermission: result is empty");
        }
    }

}
