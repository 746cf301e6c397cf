/*
 * Persistent key-value store that holds the package lists behind the notification statistics, plus
 * a counter for focus-app reports. getPackageList reads a semicolon-separated string for one of
 * three list types and splits it. The reporters reach the store through the shared holder
 * instance.
 */
package app.notification.stat;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FocusConfigStore extends MmkvWrapper {
    //普通应用
    public static final int TYPE_NORMAL_APPS = 1;
    //关注应用
    public static final int TYPE_FOCUS_APPS = 2;
    //关注系统应用
    public static final int TYPE_FOCUS_SYSTEM_APPS = 3;

    public static final String SEPARATOR = ";";
    //配置存储 MMKV 名称
    public static final String STORE_NAME = "mmkv_com.heytap.mcs.notification.statistic_config";


    public FocusConfigStore() {
        super(STORE_NAME, 2);
    }

    //  单例
    public static class FocusConfigHolder {
        public static final FocusConfigStore instance = new FocusConfigStore();

        public static FocusConfigStore getInstance() {
            return instance;
        }
    }

    public static FocusConfigStore getInstance() {
        return FocusConfigHolder.getInstance();
    }

    public List<String> getPackageList(int type) {

        String pkgs = "";
        // An unknown type matches no case, leaves pkgs empty and yields an empty list.
        switch (type) {
            case TYPE_FOCUS_APPS:
                pkgs = getStringData("focus_apps", "");
                break;
            case TYPE_NORMAL_APPS:
                pkgs = getStringData("apps", "");
                break;
            case TYPE_FOCUS_SYSTEM_APPS:
                pkgs = getStringData("focus_system_apps", "");
                break;

        }
        List<String> pkgList = new ArrayList<>();
        if (! TextUtils.isEmpty(pkgs)) {
            if (pkgs.contains(SEPARATOR)) {
                // For example "a;b" gives [a, b]. split drops trailing empty entries but keeps
                // inner ones, so "a;;b" keeps an empty string in the middle.
                String[] pkgArray = pkgs.split(SEPARATOR);
                pkgList = new ArrayList<>(Arrays.asList(pkgArray));
            } else {
                pkgList.add(pkgs);
            }
        }
        return pkgList;
    }


    public static final String KEY_QUERY_FOCUS_APP_COUNT = "key_query_focus_app_count";

    public void incrementFocusQueryCount(){
        // Reads the count (0 when unset) and writes it back plus one. reportFocusAppSwitch stops
        // reporting once this count reaches 14.
        int count = getIntData(KEY_QUERY_FOCUS_APP_COUNT, 0);
        setIntData(KEY_QUERY_FOCUS_APP_COUNT, count + 1);
    }
}
