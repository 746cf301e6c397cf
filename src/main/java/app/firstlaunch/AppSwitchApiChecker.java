/*
 * Answers whether the running framework offers the app-switch observer API. It asks ClassProbe
 * about five classes by name, six methods by name and exact parameter types, and two fields. The
 * three groups are joined with && into one boolean. The method lookups pass class literals such as
 * OplusAppEnterInfo.class. On a device without these classes, resolving such a literal can itself
 * throw NoClassDefFoundError, a LinkageError, which the catch also turns into false.
 */
package app.firstlaunch;

import android.content.Context;

import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;

import app.util.ClassProbe;

/**
 * 检测 OplusAppSwitchManager 相关 API 是否存在。
 */
public class AppSwitchApiChecker {

    /**
     * Used for the presence check and as the owner of registerAppSwitchObserver and
     * unregisterAppSwitchObserver. Their signatures must match Context, the observer type and, for
     * registration only, OplusAppSwitchConfig.
     */
    public static final String APP_SWITCH_MANAGER_CLASS =
            "com.oplus.app.OplusAppSwitchManager";

    /**
     * Written as a binary name, with '$' before the nested type, which is the form a name-based
     * lookup of a nested class needs. The four callback methods onAppEnter, onAppExit,
     * onActivityEnter and onActivityExit are looked up on this class.
     */
    public static final String APP_SWITCH_OBSERVER_CLASS =
            "com.oplus.app.OplusAppSwitchManager$OnAppSwitchObserver";

    /**
     * Besides existing, this class must declare a field named targetName, which
     * FirstLaunchAppManager reads to learn which package was entered.
     */
    public static final String APP_ENTER_INFO_CLASS =
            "com.oplus.app.OplusAppEnterInfo";

    /**
     * Checked only for presence. It also serves as the parameter type in the onAppExit and
     * onActivityExit lookups.
     */
    public static final String APP_EXIT_INFO_CLASS =
            "com.oplus.app.OplusAppExitInfo";

    /**
     * Must declare TYPE_PACKAGE, and is the third parameter type expected by
     * registerAppSwitchObserver.
     */
    public static final String APP_SWITCH_CONFIG_CLASS =
            "com.oplus.app.OplusAppSwitchConfig";

    /**
     * 检测 OplusAppSwitch 相关 API 是否全部可用。
     *
     * @return true  所有类、方法和字段均存在；
     *         false 缺少其中任意一项
     */
    public static boolean isAppSwitchApiAvailable() {
        // Each of the three groups is evaluated on its own, and only the final && combines them.
        // Any Exception or LinkageError thrown while probing counts as unavailable.
        try {
            // ---- 1. 类存在性检测 ----
            boolean classesExist =
                    ClassProbe.isClassPresent(
                            APP_SWITCH_OBSERVER_CLASS)
                            && ClassProbe.isClassPresent(
                            APP_SWITCH_MANAGER_CLASS)
                            && ClassProbe.isClassPresent(
                            APP_SWITCH_CONFIG_CLASS)
                            && ClassProbe.isClassPresent(
                            APP_ENTER_INFO_CLASS)
                            && ClassProbe.isClassPresent(
                            APP_EXIT_INFO_CLASS);

            // ---- 2. 关键方法存在性检测 ----
            boolean methodsExist =
                    ClassProbe.hasMethod(
                            APP_SWITCH_MANAGER_CLASS,
                            "registerAppSwitchObserver",
                            Context.class,
                            OplusAppSwitchManager
                                    .OnAppSwitchObserver.class,
                            OplusAppSwitchConfig.class)
                            && ClassProbe.hasMethod(
                            APP_SWITCH_MANAGER_CLASS,
                            "unregisterAppSwitchObserver",
                            Context.class,
                            OplusAppSwitchManager
                                    .OnAppSwitchObserver.class)

                            // OnAppSwitchObserver 回调
                            && ClassProbe.hasMethod(
                            APP_SWITCH_OBSERVER_CLASS,
                            "onAppEnter",
                            OplusAppEnterInfo.class)
                            && ClassProbe.hasMethod(
                            APP_SWITCH_OBSERVER_CLASS,
                            "onAppExit", OplusAppExitInfo.class)
                            && ClassProbe.hasMethod(
                            APP_SWITCH_OBSERVER_CLASS,
                            "onActivityEnter",
                            OplusAppEnterInfo.class)
                            && ClassProbe.hasMethod(
                            APP_SWITCH_OBSERVER_CLASS,
                            "onActivityExit", OplusAppExitInfo.class);

            // ---- 3. 关键字段存在性检测 ----
            boolean fieldsExist =
                    ClassProbe.hasField(
                            APP_ENTER_INFO_CLASS, "targetName")
                            && ClassProbe.hasField(
                            APP_SWITCH_CONFIG_CLASS,
                            "TYPE_PACKAGE");

            // ---- 综合判定 ----
            return classesExist && methodsExist && fieldsExist;

        } catch (Exception | LinkageError e) {
            // 静默捕获异常
            return false;
        }
    }
}
