/*
 * Turns permission results into one JSON object that maps each package name to a two-part status
 * string. The second part differs between combined and uncombined data.
 */
package app.notification.stat;

import java.util.List;

import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

import permission.model.PermissionInfo;

public class SwitchJsonConverter {

    /**
     * The numbers 1, 2 and 3 here equal the second-part digits that toJson writes.
     */
    public static final int STATE_OFF = 0;   // 关闭
    public static final int STATE_ON = 1;   // 开启
    public static final int STATE_FULLY_SET = 1;
    public static final int STATE_PARTIAL = 2;
    public static final int STATE_FULL = 3;


    /**
     * 数据上报，将权限列表转换为json
     *
     * @param permissions 权限列表
     * @param combineFlag 数据包是否经过整合的标志位
     * @return json字符串
     */
    public static String toJson(List<PermissionInfo> permissions, boolean combineFlag) {
        // Null or empty input yields an empty string, not "{}".
        if (permissions == null || permissions.isEmpty()) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject();

            if (combineFlag) {
                for (PermissionInfo permission : permissions) {
                    // Example: a permission that is on but not fully set gives "1_2", and one that
                    // is off but fully set gives "0_1". A repeated package name keeps its last
                    // entry.
                    String status = new StringBuilder().append(permission.isPermissionOn() ? 1 : 0).append("_")
                            .append(permission.isFullySet() ? 1 : 2).toString();
                    jsonObject.put(permission.getPackageName(), status);
                }
            } else {
                for (PermissionInfo permission : permissions) {
                    // Uncombined data always ends in 3, for example "1_3" when the permission is
                    // on.
                    String status = (permission.isPermissionOn() ? 1 : 0) + "_3";
                    jsonObject.put(permission.getPackageName(), status);
                }
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            // A JSON error discards everything built so far and returns an empty string.
            McsLog.errorWithLineTag("convertToJson: error" + e);
            return "";
        }
    }

}
