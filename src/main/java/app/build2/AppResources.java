/*
 * Holds integer resource identifiers for one string and several styles as static fields of nested
 * classes, so other code can refer to them by field name.
 */
package app.build2;

/**
 * 应用资源类，用于保存应用资源的常量值
 */
public final class AppResources {
    /**
     * These fields are static but not final, so they are not compile-time constants: each use
     * reads the current field value at runtime.
     */
    public static final class StringResources {
        public static int taldalor_group_name = 2131689757;
    }

    /**
     * 样式资源
     */
    public static final class StyleResources {
        /**
         * 偏好设置页面主题
         */
        public static int AppNoTitleTheme_PreferenceFragment = 2131755052;

        /**
         * 透明背景
         */
        public static int BackgroundTransparent = 2131755054;

        /**
         * 透明背景基础
         */
        public static int BackgroundTransparentBase = 2131755055;

        /**
         * 透明背景自定义
         */
        public static int BackgroundTransparentCustom = 2131755056;

        public static int NotifiPermissionDialog = 2131755494;
    }
}
