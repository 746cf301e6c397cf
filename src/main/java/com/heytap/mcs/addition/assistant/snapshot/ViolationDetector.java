/*
 * Decides whether a notification's custom layout breaks the rules, using the template name from
 * its extras, the measured height of the already-inflated view, and a reflective count of click
 * actions in its RemoteViews. detectViolation first classifies the notification. With no template
 * it is fully custom and is always reported. With a template, the height rule is checked before
 * the clickable-count rule, and the first rule hit is returned. Every other path returns
 * ViolationResult.createEmpty(). Reflection and extras reads are wrapped in try blocks, so
 * failures become a partial count or a null template instead of an exception.
 */
package com.heytap.mcs.addition.assistant.snapshot;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import app.log.McsLog;
import app.notification.IntLogHelper;
import app.violation.ViolationResult;

/**
 * 违规检测器
 * 基于通知模板、RemoteViews点击事件数量和视图测量高度
 * 使用ViolationResult返回结构化结果
 */
public class ViolationDetector {
    public static final String TAG = "ViolationDetector";
    /**
     * If this field is missing or access is refused, countClickableActions catches the error and
     * returns the count reached so far.
     */
    public static final String ACTIONS_FIELD_NAME = "mActions";
    /**
     * Compared with getSimpleName(), so only the simple class name matters, as for a nested class
     * RemoteViews$SetOnClickResponse.
     */
    public static final String CLICK_RESPONSE_ACTION_NAME = "SetOnClickResponse";

    /**
     * 检测通知是否违规（轻量扫描 + 结果封装）
     * 验证渲染高度和组件数量
     *
     * @param context 上下文
     * @param sbn     StatusBarNotification
     * @param view    已测量的View（来自SnapshotViewRenderer.inflateAndMeasure，避免二次inflate）
     * @return ViolationResult（包含所有必要字段）
     */
    public static ViolationResult detectViolation(Context context, StatusBarNotification sbn, View view) {
        if (sbn == null || sbn.getNotification() == null) {
            return ViolationResult.createEmpty();
        }

        Notification notification = sbn.getNotification();
        RemoteViews contentView = notification.contentView;
        RemoteViews bigContentView = notification.bigContentView;

        // This is the same test classifyNotification uses for type 3, so type 3 is never seen
        // below.
        if (contentView == null && bigContentView == null) {
            return ViolationResult.createEmpty();
        }

        int notificationType = classifyNotification(sbn);

        // =====================================
        // 规则1：全自定义通知：违规检测
        // =====================================
        if (notificationType == 1) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Fully custom notification detected: " + sbn.getPackageName());
            }

            return ViolationResult.create(
                    "不符合设计规范",
                    "",  // reason为空
                    SnapshotConstants.StyleType.getLabel(1),
                    0,
                    0
            );
        }

        // =====================================
        // 规则2：半自定义 + 超高区域
        // 复用已渲染的View直接获取测量高度（不再inflate）
        // =====================================
        if (notificationType == 2) {
            // A null view skips both the height rule and the click rule.
            if (view == null) {
                return ViolationResult.createEmpty();
            }

            // 从已渲染的View直接获取测量高度
            int heightPx = view.getMeasuredHeight();
            int heightDp = dpFromPx(context, heightPx);

            // For example, density 3.0 and 270 px give 90 dp, reported as 自定义区域 90 dp. 240 px
            // gives exactly 80 dp, which is not above the limit, so checking moves on to clickable
            // areas.
            if (heightDp > 80) {
                return ViolationResult.create(
                        "自定义高度",
                        String.format(Locale.getDefault(), "自定义区域 %d dp", heightDp),
                        SnapshotConstants.StyleType.getLabel(2),
                        heightDp,
                        0
                );
            }

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Semi-custom notification height: " + heightDp + " dp");
            }

            // =====================================
            // 规则3：半自定义通知 - 点击区域计数
            // 超过预设数量的可点击区域
            // 使用:contentView/bigContentView 中的 mActions 中的、类型名为 SetOnClickResponse
            // =====================================
            int clickableComponents = countMaxClickableActions(sbn.getNotification());

            // 直接获取count总数，对比最大可点击控件
            if (clickableComponents > 5) {
                String reason = String.format(Locale.getDefault(), "%d 个可点击区域", clickableComponents);
                // Reads the logEnabled field directly instead of calling isLogEnabled().
                if (McsLog.logEnabled) {
                    IntLogHelper.logWithInt("Semi-custom notification clickable count exceeded: ", clickableComponents, TAG);
                }
                return ViolationResult.create(
                        "可点击数量",
                        reason,
                        SnapshotConstants.StyleType.getLabel(2),
                        0,
                        clickableComponents
                );
            }
        }

        // Reached only for a templated notification with a view that stays within both the 80 dp
        // and the five-click limits.
        return ViolationResult.createEmpty();
    }

    /**
     * 将px转换为dp
     */
    public static int dpFromPx(Context context, int px) {
        // A null context yields 0 dp, which never exceeds the height limit.
        if (context == null) {
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest integer; 250 px at density 2.75 is 90.9, giving 91.
        return Math.round(px / density);
    }

    /**
     * 规则1：分类通知
     * 1. getNotificationTemplate == null → 全自定义 (fullyCustom)
     * 2. getNotificationTemplate != null → 系统模板
     *
     * @param sbn StatusBarNotification
     * @return 1=全自定义 2=系统模板 3=无RemoteViews(应被过滤)
     */
    public static int classifyNotification(StatusBarNotification sbn) {
        // Assumes sbn and its notification are non-null; detectViolation checks both before
        // calling here.
        Notification notification = sbn.getNotification();

        // 无RemoteViews(不含自定义视图) - 应被过滤
        RemoteViews contentView = notification.contentView;
        RemoteViews bigContentView = notification.bigContentView;
        if (contentView == null && bigContentView == null) {
            return 3;
        }

        // getNotificationTemplate == null → 全自定义（无系统模板对象）
        String templateName = getNotificationTemplate(notification);

        if (templateName != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "System template detected: " + templateName + " for " + sbn.getPackageName());
            }
            return 2;
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Fully custom notification (no decoration): " + sbn.getPackageName());
            }
            return 1;
        }
    }

    /**
     * 规则2：获取可点击组件数量 - 使用反射访问RemoteViews的mActions字段
     * 遍历mActions列表，统计类名为SetOnClickResponse的项
     *
     * @param RemoteViews RemoteViews对象
     * @return 可点击组件数量
     */
    public static int countClickableActions(RemoteViews RemoteViews) {
        if (RemoteViews == null) {
            return 0;
        }

        int count = 0;
        try {
            Class<?> RemoteViewsClass = RemoteViews.class;
            Field actionsField = RemoteViewsClass.getDeclaredField(ACTIONS_FIELD_NAME);
            actionsField.setAccessible(true);

            Object actionsObj = actionsField.get(RemoteViews);
            // Only an ArrayList value is walked; any other type leaves count at 0.
            if (actionsObj instanceof ArrayList) {
                ArrayList<?> actionsList = (ArrayList<?>) actionsObj;
                for (Object actionObj : actionsList) {
                    if (actionObj == null) {
                        continue;
                    }
                    String actionClassName = actionObj.getClass().getSimpleName();
                    if (CLICK_RESPONSE_ACTION_NAME.equals(actionClassName)) {
                        count++;
                    }
                }
            }
        } catch (Throwable exception) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.errorLogTagged(TAG, "getClickableActionsFromRemoteViews reflection failed: " + exception.getMessage());
            }
        }

        return count;
    }

    /**
     * 获取通知使用的模板类名
     * 使用系统API（try-catch 降级）
     *
     * @param notification Notification对象
     * @return 模板类名 或 null（表示全自定义）
     */
    public static String getNotificationTemplate(Notification notification) {
        try {
            if (notification.extras != null) {
                // EXTRA_TEMPLATE holds the style class name that Notification.Builder normally
                // stores when it builds the notification.
                CharSequence templateSeq =
                        notification.extras.getCharSequence(Notification.EXTRA_TEMPLATE);
                if (templateSeq != null) {
                    return templateSeq.toString();
                }
            }
        } catch (Exception exception) {
            if (McsLog.isLogEnabled()) {
                final StringBuilder sb = new StringBuilder("getNotificationTemplate exception: ");
                ErrorLogger.logException(exception, sb, TAG);
            }
        }
        return null; // 无法获取时返回null，默认按全自定义处理
    }

    /**
     * 获取contentView和bigContentView中的点击事件最大数量
     * 检查mActions列表中类名为SetOnClickResponse的项
     * 通过反射访问RemoteViews的mActions字段
     *
     * @param notification Notification对象
     * @return 最大点击事件数
     */
    public static int countMaxClickableActions(Notification notification) {
        // Starts at 0, so a notification with neither view yields 0 clickable areas.
        int totalCount = 0;

        try {
            if (notification.contentView != null) {
                totalCount = countClickableActions(notification.contentView);
            }
            if (notification.bigContentView != null) {
                totalCount = Math.max(totalCount, countClickableActions(notification.bigContentView));
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                final StringBuilder sb = new StringBuilder("getRemoteViewsActionCount exception: ");
                ErrorLogger.logException(e, sb, TAG);
            }
        }

        return totalCount;
    }
}
