package app.permission3;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.permissioninfo.StartAndAssInfo;

/**
 * Parser for permission management.
 * Parses permission result bundle into StartAndAssInfo objects.
 */
public class PermissionParser {
    public static final String TAG = "PermissionParser";

    /**
     * Parse permission result bundle into list of StartAndAssInfo.
     *
     * @param result The bundle contains permission data
     * @return List of StartAndAssInfo
     */
    public static List<StartAndAssInfo> parsePermissionResult(Bundle result) {
        // The result is never null. A null bundle, a missing "permissionList" key, an empty list
        // or an exception all give an empty list. An exception partway through gives the entries
        // parsed before it.
        List<StartAndAssInfo> startAndAssInfoList = new ArrayList<>();
        if (result == null) {
            return startAndAssInfoList;
        }
        try {
            final String KEY_PERMISSION_LIST = "permissionList";
            ArrayList<String> list = result.getStringArrayList(KEY_PERMISSION_LIST);

            if (list != null && !list.isEmpty()) {
                for (String item : list) {
                    // Entries that fail to parse are dropped without a log entry here, so the
                    // result can be shorter than the input list.
                    StartAndAssInfo info = parsePermission(item);
                    if (info != null) {
                        startAndAssInfoList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing permission result", e);
        }
        return startAndAssInfoList;
    }

    /**
     * Parse a single permission string into StartAndAssInfo.
     *
     * Format:
     * pkgName:&lt;package&gt;;auto:0/1;ass:0/1;autoByUser:0/1;assByUser:0/1
     *
     * @param item Permission string
     * @return StartAndAssInfo or null if parsing fails
     */
    public static StartAndAssInfo parsePermission(String item) {
        if (item == null || item.isEmpty()) {
            return null;
        }

        try {
            HashMap<String, String> map = new HashMap<>();
            String[] items = item.split(";");

            for (String itemTmp : items) {
                itemTmp = itemTmp.trim();
                if (itemTmp.isEmpty()) {
                    continue;
                }
                // A pair must split into exactly two parts. "url:a:b" and "auto:" are both
                // skipped, because split drops trailing empty strings. A repeated key keeps the
                // last value.
                String[] items2 = itemTmp.split(":");
                if (items2.length == 2) {
                    map.put(items2[0], items2[1]);
                }
            }

            // Only pkgName is required. Any missing flag reads as false, so "pkgName:a;auto:1"
            // gives auto true and the other three false.
            if (!map.containsKey("pkgName")) {
                return null;
            }

            // Parse permission data from map
            String pkgName = map.get("pkgName");
            boolean autoState = parseBoolean(map.get("auto"));
            boolean assState = parseBoolean(map.get("ass"));
            boolean autoBuffer = parseBoolean(map.get("autoByUser"));
            boolean assBuffer = parseBoolean(map.get("assByUser"));

            return new StartAndAssInfo(pkgName, autoState, assState, autoBuffer, assBuffer);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing permission string: " + item, e);
            return null;
        }
    }

    /**
     * Parse string value to boolean.
     * "1" = true, "0" or any other value = false
     */
    public static boolean parseBoolean(String value) {
        try {
            // This also handles a null value. Only the exact string "1" is true, so "true" or " 1"
            // read as false.
            return "1".equals(value);
        } catch (Exception e) {
            return false;
        }
    }
}
