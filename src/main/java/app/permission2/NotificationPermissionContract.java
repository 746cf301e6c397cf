/*
 * Defines the two sides of a view–presenter split for per-app notification switches: the presenter
 * loads package lists and applies toggles, and the view renders two switch groups, normal and
 * recommended, each under its own master switch.
 */
package app.permission2;

import android.os.Bundle;

import java.util.List;

public interface NotificationPermissionContract {
    interface PermissionPresenter {
        // 生命周期事件
        void loadAppList();

        // 开关操作
        void switchAllPermissions(boolean isRollback, boolean isRecommend);

        /**
         * When isRecommend is true, the call targets the recommended group rather than the normal
         * one.
         */
        void switchPermission(String pk, boolean isChecker, boolean isRecommend);

        // 初始化
        void initializePermissionInfo(Bundle savedInstanceState);
    }

    interface PermissionView {
        // 数据加载
        void addAllPreferences(List<String> data);

        void addRecommendPreferences(List<String> data);

        // UI控制
        void showEmptyState();

        void updateAppState(boolean isEmpty, List<String> data);

        void updateRecommendState(boolean isRdEmp, List<String> data);

        // 偏好设置设置
        void setPreferenceChecked(String key, boolean checked);
    }
}
