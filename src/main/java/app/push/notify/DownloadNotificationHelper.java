/*
 * Builds a custom notification that lists up to five recommended apps, each with a rounded icon, a
 * name and a click action, on top of a caller-supplied Notification.Builder. fillNotification
 * first resolves the notification icon, using the message's icon URL when one is set and the
 * target app's icon otherwise. If that icon or any listed app icon fails to load, it reports a
 * "push_no_broadcast" event through reportNoBroadcast, queues cleanupOverdueMessage to delete the
 * stored message on the database-write thread, and returns false. Otherwise it fills an expanded
 * and a collapsed RemoteViews, maps list slots through createItemBindings and ItemViewIds, and
 * attaches both views under a decorated custom-view style.
 */
package app.push.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.ArrayList;
import java.util.List;

import app.callkit.NotificationColorUtil;
import app.common.AppResources;
import app.db3.OverdueMessageStore;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import com.heytap.mcs.utils.ThreadUtils;
import compat.icon.IconFactory;

/**
 * 多应用下载通知处理辅助类
 * 负责处理多应用下载包的通知构建
 */
public class DownloadNotificationHelper {

    /**
     * Used by loadRoundIcon as both the target width and the target height of every listed app
     * icon, so each icon is scaled to a square.
     */
    public static final float iconSize = 48f;      // 图标尺寸(dp)
    /**
     * Passed to scaleBitmap together with iconSize when rounding each listed app icon.
     */
    public static final float cornerRadius = 10f;   // 圆角大小(dp)

    /**
     * 填充通知内容
     * 包括标题、图标、列表项等
     *
     * @param context 上下文
     * @param builder 通知构建器
     * @param message 通知消息
     * @param statistics 统计事件
     * @return 是否构建成功
     */
    public static boolean fillNotification(
            Context context,
            Notification.Builder builder,
            NotificationMessage2 message,
            EventModel.Builder statistics) {

        // The guard means the message string is only concatenated when logging is enabled.
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged("com.heytap.mcs---", "DownloadNotification  fillNotification message=" + message);
        }

        // 准备通知图标
        MaterialImages materialImages = message.getNotificationOption();
        // This bitmap only becomes the small icon; it is not placed into either RemoteViews.
        Bitmap iconBitmap;

        // 如果有自定义通知图标，则使用自定义图标；否则使用应用图标
        if (materialImages != null && !TextUtils.isEmpty(materialImages.getIconUrl())) {
            iconBitmap = NotificationIconHelper.getLargeBitmap(
                    materialImages.getIconUrl(),
                    message.isTypeCode10());
        } else {
            iconBitmap = NotificationIconHelper.getNotificationIcon(
                    context,
                    message.getAppId(),
                    "");
        }

        // 图标为空则返回失败
        if (iconBitmap == null) {
            // Failure is reported before the builder is touched, then the stored rows are queued
            // for deletion, so a message whose icon cannot load is not retried from storage.
            reportNoBroadcast(context, message, "recommend_icon_load_failed");
            cleanupOverdueMessage(context, message);
            return false;
        }

        // 记录物料信息
        if (statistics != null) {
            // Statistics keys are added only after the icon has loaded, and only when the caller
            // passed a builder; a null statistics builder skips them.
            statistics.appendKey("material_id", message.getShowedMaterialsString());
            statistics.appendKey("show_type", "multi_app_down");
            statistics.appendKey("no_show_material_id", message.joinExtraTags());
        }

        // 设置小图标
        builder.setSmallIcon(IconFactory.createIcon(iconBitmap));

        // 创建两种不同的远程视图：展开视图和收起视图
        RemoteViews expandedView = new RemoteViews(
                context.getPackageName(),
                AppResources.ResLayout.notification_multi_app_down_big);

        // The collapsed layout only receives the title and content below, never the per-app slots.
        RemoteViews collapsedView = new RemoteViews(
                context.getPackageName(),
                AppResources.ResLayout.notification_multi_app_down);

        // 设置标题
        builder.setContentTitle(message.getTitle());

        // 处理应用列表项
        List<MaterialInfo> materials = message.getTemplates();
        // With null or empty templates the slot loop is skipped, but the notification is still
        // built with its title and content and the method returns true.
        if (materials != null && !materials.isEmpty()) {
            // 获取远程视图中各个应用项的ID
            List<ItemViewIds> itemViewIds = createItemBindings();

            // 逐个应用填充信息
            for (int i = 0; i < materials.size(); i++) {
                // 确保不超出界面显示限制
                if (i >= itemViewIds.size()) {
                    // createItemBindings returns five slots, so extra materials are dropped; for
                    // example, 7 materials fill slots for indices 0 to 4 and materials 5 and 6 are
                    // ignored.
                    break;
                }

                // Material i is always paired with slot i, so list order decides screen order.
                MaterialInfo material = materials.get(i);
                ItemViewIds itemIds = itemViewIds.get(i);

                // 加载并设置应用图标
                Bitmap appIconBitmap = loadRoundIcon(context, material.getIconImage().getUrl());
                // One failed item icon aborts the whole notification, even if earlier slots are
                // already filled; by then the builder already holds the small icon and the title.
                if (appIconBitmap != null) {
                    expandedView.setImageViewBitmap(itemIds.iconViewId, appIconBitmap);
                } else {
                    // 加载图标失败
                    reportNoBroadcast(context, message, "recommend_icon_load_failed");
                    cleanupOverdueMessage(context, message);
                    return false;
                }

                // 设置应用名称
                expandedView.setTextViewText(itemIds.titleViewId, material.title);

                // 设置点击跳转
                List<Integer> clickIndices = message.getMessageExtInfo().getShowedMaterialIndexList();
                // Slot i gets a click action only if the shown-index list has an entry at i. For
                // example, with 3 materials and 2 indices, the third slot has no PendingIntent.
                // The intent receives both the mapped material index and the slot position i.
                if (i < clickIndices.size()) {
                    PendingIntent clickIntent = MessageNotificationHelper.createClickPendingIntent(
                            context,
                            message,
                            clickIndices.get(i),
                            i);
                    expandedView.setOnClickPendingIntent(itemIds.clickViewId, clickIntent);
                }
            }
        }

        // 同时为收起视图和展开视图设置标题
        expandedView.setTextViewText(AppResources.ResId.tv_title, message.getTitle());
        // Both layouts use the same tv_title and tv_content ids, so the header text is written to
        // each separately.
        collapsedView.setTextViewText(AppResources.ResId.tv_title, message.getTitle());

        // 设置文本内容
        if (message.isShowable()) {
            // When isShowable is false, no content text is set on the builder or in either view.
            builder.setContentText(message.getContent());
            expandedView.setTextViewText(AppResources.ResId.tv_content, message.getContent());
            collapsedView.setTextViewText(AppResources.ResId.tv_content, message.getContent());
        }

        // 设置文字颜色
        collapsedView.setTextColor(AppResources.ResId.tv_title, NotificationColorUtil.getPrimaryTextColor());
        // Title and content colours come from NotificationColorUtil and are applied to both
        // layouts in the same way.
        collapsedView.setTextColor(AppResources.ResId.tv_content, NotificationColorUtil.getSecondaryTextColor());

        expandedView.setTextColor(AppResources.ResId.tv_title, NotificationColorUtil.getPrimaryTextColor());
        expandedView.setTextColor(AppResources.ResId.tv_content, NotificationColorUtil.getSecondaryTextColor());

        builder.setCustomBigContentView(expandedView);
        builder.setCustomContentView(collapsedView);
        builder.setContentTitle(message.getTitle());
        // With only-alert-once, re-posting under the same notification id updates the notification
        // without sounding or vibrating again.
        builder.setOnlyAlertOnce(true);
        // The decorated style makes the system draw its standard header and actions around the
        // custom views set above.
        builder.setStyle(new Notification.DecoratedCustomViewStyle());

        return true;
    }

    /**
     * 创建项目视图ID绑定列表
     * 定义了每个应用项在远程视图中的资源ID
     *
     * @return 项目视图ID列表
     */
    public static List<ItemViewIds> createItemBindings() {
        // The order of entries fixes slot order, and the count of five sets the largest number of
        // apps fillNotification can show.
        List<ItemViewIds> ids = new ArrayList<>();
        ids.add(new ItemViewIds(
                AppResources.ResId.lv_content_1,
                AppResources.ResId.iv_icon_1,
                AppResources.ResId.tv_title_1));
        ids.add(new ItemViewIds(
                AppResources.ResId.lv_content_2,
                AppResources.ResId.iv_icon_2,
                AppResources.ResId.tv_title_2));
        ids.add(new ItemViewIds(
                AppResources.ResId.lv_content_3,
                AppResources.ResId.iv_icon_3,
                AppResources.ResId.tv_title_3));
        ids.add(new ItemViewIds(
                AppResources.ResId.lv_content_4,
                AppResources.ResId.iv_icon_4,
                AppResources.ResId.tv_title_4));
        ids.add(new ItemViewIds(
                AppResources.ResId.lv_content_5,
                AppResources.ResId.iv_icon_5,
                AppResources.ResId.tv_title_5));
        return ids;
    }

    /**
     * 加载并处理圆角图标
     *
     * @param context 上下文
     * @param iconUrl 图标URL
     * @return 处理后的圆角图标位图
     */
    public static Bitmap loadRoundIcon(Context context, String iconUrl) {
        // The icon is always fetched with the flag false, unlike the header icon, which uses
        // isTypeCode10. fillNotification treats a null result from this method as a load failure.
        Bitmap originalBitmap = NotificationIconHelper.getLargeBitmap(iconUrl, false);
        return NotificationHelper2.scaleBitmap(
                context,
                iconSize,
                iconSize,
                originalBitmap,
                cornerRadius);
    }

    /**
     * 报告无广播事件
     *
     * @param context 上下文
     * @param message 通知消息
     * @param reason  无广播原因
     */
    public static void reportNoBroadcast(Context context, NotificationMessage2 message, String reason) {
        // The event carries the message's base info plus the client id and the device id taken
        // from OpenIdInfo.
        EventModel.Builder builder = new EventModel.Builder(context)
                .baseInfo(message)
                .bizDeviceContext(
                        OpenIdInfo.getInstance().getClientId(),
                        OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId());
        builder.eventName("push_no_broadcast");
        builder.appendKey("no_show_type", reason);
        // reason becomes the "no_show_type" value, which tells which failure suppressed the
        // notification.
        OplusStatistics.onCommon(context, builder.create());
    }

    /**
     * 清理过期消息
     *
     * @param context 上下文
     * @param message 通知消息
     */
    public static void cleanupOverdueMessage(Context context, NotificationMessage2 message) {
        // Deletion runs asynchronously on the database-write executor, so fillNotification returns
        // false before the rows are actually removed.
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                // The same message is removed from two tables: by notify id from
                // "spt_notification_message", and by its globalId from "notification_overdue".
                MessageStore.deleteMessageByIntId(context, "spt_notification_message",
                        message.getNotifyId());
                OverdueMessageStore.deleteMessageInTableByArgs(context,
                        "notification_overdue", new String[]{"globalID"},
                        new String[]{message.globalId});
            }
        });
    }

    /**
     * 视图ID容器类
     * 用于存储每个应用项在远程视图中的相关视图ID
     */
    public static class ItemViewIds {
        /**
         * This id receives the PendingIntent in fillNotification, so the whole item container
         * responds to a tap.
         */
        public int clickViewId;  // 点击区域视图ID
        public int iconViewId;   // 图标视图ID
        public int titleViewId;  // 标题视图ID

        public ItemViewIds(int clickViewId, int iconViewId, int titleViewId) {
            this.clickViewId = clickViewId;
            this.iconViewId = iconViewId;
            this.titleViewId = titleViewId;
        }
    }
}
