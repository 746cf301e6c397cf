/*
 * Builds a ranking-list notification that shows up to three items, each with a title, an optional
 * image or text suffix and a click action. fillNotification loads the header icon through
 * loadRankIcon and asks RevokeSupportHelper which layout to use: result 0 selects the custom
 * ranking layout with its extras flags, 1 selects the backup layout with a standard title and
 * text, and any other value rejects the message. It then fills the item slots from
 * createItemBindings and uses the same RemoteViews for both collapsed and expanded content. An
 * icon failure reports push_no_broadcast and queues deletion of the stored rows; a suffix image
 * failure reports pics_load_failed and returns false.
 */
package app.push.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.MessageConstants;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.callkit.NotificationColorUtil;
import app.common.AppResources;
import app.db3.OverdueMessageStore;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.util.FlagUtils;
import com.heytap.mcs.utils.ThreadUtils;
import compat.icon.IconFactory;
import packageutil.PackageUtils;

/**
 * 排名通知辅助类
 * 负责创建和配置排名通知的UI和行为
 */
public class RankingNotificationHelper {

    // 图标尺寸，单位dp
    public static final float iconSize = 36f;
    // 圆角半径，单位dp
    public static final float cornerRadius = 8.47f;

    /**
     * 排名项UI组件ID容器类
     * 用于存储排名通知中每个项目的视图ID
     */
    public static class RankingItemViewIds {
        /**
         * Only its text colour is set in this file, and only on newer SDKs.
         */
        public int pointViewId;             // 排名点ID
        /**
         * The slot container that receives the item's PendingIntent.
         */
        public int clickViewId;             // 点击视图ID
        public int titleViewId;             // 标题视图ID
        public int titleSuffixImageId;      // 标题后缀图片ID
        public int titleSuffixTextId;       // 标题后缀文本ID

        public RankingItemViewIds(int pointViewId, int clickViewId, int titleViewId, 
                                 int titleSuffixImageId, int titleSuffixTextId) {
            this.pointViewId = pointViewId;
            this.clickViewId = clickViewId;
            this.titleViewId = titleViewId;
            this.titleSuffixImageId = titleSuffixImageId;
            this.titleSuffixTextId = titleSuffixTextId;
        }
    }

    /**
     * 创建排名项UI组件ID绑定列表
     * 定义了排名通知中各排名项对应的视图ID
     * 
     * @return 排名项UI组件ID列表
     */
    public static List<RankingItemViewIds> createItemBindings() {
        // Three entries, so at most three ranking items are ever shown; their order fixes the rank
        // order.
        List<RankingItemViewIds> map = new ArrayList<>();
        // 第一名
        map.add(new RankingItemViewIds(AppResources.ResId.tv_point_1, AppResources.ResId.lv_content_1,
                AppResources.ResId.tv_content_1, AppResources.ResId.iv_content_suffix_1,
                AppResources.ResId.tv_content_suffix_1));
        // 第二名
        map.add(new RankingItemViewIds(AppResources.ResId.tv_point_2, AppResources.ResId.lv_content_2,
                AppResources.ResId.tv_content_2, AppResources.ResId.iv_content_suffix_2,
                AppResources.ResId.tv_content_suffix_2));
        // 第三名
        map.add(new RankingItemViewIds(AppResources.ResId.tv_point_3, AppResources.ResId.lv_content_3,
                AppResources.ResId.tv_content_3, AppResources.ResId.iv_content_suffix_3,
                AppResources.ResId.tv_content_suffix_3));
        return map;
    }

    /**
     * 填充排名通知内容
     * 配置通知标题、内容、图标和点击行为
     * 
     * @param context 应用上下文
     * @param builder 通知构建器
     * @param msg 排名通知消息
     * @param eventModelBuilder 事件统计构建器
     * @return 是否成功填充通知
     */
    public static boolean fillNotification(Context context, Notification.Builder builder,
                                         NotificationMessage2 msg, EventModel.Builder eventModelBuilder) {
        // 加载排名图标
        Bitmap icon = loadRankIcon(context, msg, msg.getNotificationOption());
        // A missing icon aborts before the builder is touched, and the stored rows are queued for
        // deletion.
        if (icon == null) {
            // 图标加载失败，无法展示通知
            reportNoBroadcast(context, msg, "recommend_icon_load_failed");
            // 清理过期消息
            cleanupOverdueMessage(context, msg);
            return false;
        }

        // 记录排名通知物料信息到事件统计
        if (eventModelBuilder != null) {
            // material_id is added only when the message has shown materials, while show_type is
            // always "ranklist".
            if (msg.hasShowedMaterials()) {
                eventModelBuilder.appendKey("material_id", msg.getShowedMaterialsString());
            }
            eventModelBuilder.appendKey("show_type", "ranklist");
        }

        // 设置通知小图标
        builder.setSmallIcon(IconFactory.createIcon(icon));
        // The app name comes from the notification option first. If the option is null, or its
        // name is null or empty, the name is looked up by app id through PackageUtils.
        String appName = (msg.getNotificationOption() != null) ? msg.getNotificationOption().getAppName() : "";
        // The description stays empty until the first item's title is copied into it inside the
        // loop.
        String description = "";
        if (TextUtils.isEmpty(appName)) {
            appName = PackageUtils.getAppName(context, msg.getAppId());
        }

        // 判断使用哪种布局
        int supportRevoke = RevokeSupportHelper.getRevokeSupportResult(context, msg, eventModelBuilder);
        // Both layout branches assign bigItems, and the default branch returns, so bigItems is
        // always set after the switch.
        RemoteViews bigItems;
        
        switch (supportRevoke) {
            case 0: // 自定义排名布局
                // 设置自定义布局标志
                builder.getExtras().putBoolean("oplus_total_custom_layout", true);
                // 设置排名通知样式标识
                builder.getExtras().putString("oplus_mcs_style", "ranking");
                // 添加自定义布局标志
                msg.setTaldalorShowType(FlagUtils.addFlag(msg.getTaldalorShowType(), 8192L));
                // 加载自定义布局
                bigItems = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_ranking);
                // 设置应用名称
                bigItems.setTextViewText(AppResources.ResId.tv_app_name, appName);
                
                // 设置副标题
                if (msg.getSubTitle() != null && !msg.getSubTitle().isEmpty()) {
                    // With a subtitle, the point view is shown and tv_title gets the subtitle
                    // text; without one, only the point view is hidden and tv_title is left unset.
                    bigItems.setViewVisibility(AppResources.ResId.tv_point, View.VISIBLE);
                    bigItems.setTextViewText(AppResources.ResId.tv_title, msg.getSubTitle());
                } else {
                    bigItems.setViewVisibility(AppResources.ResId.tv_point, View.GONE);
                }
                
                // 设置标题后缀（图片或文本）
                if (msg.getTitleSuffixType() == MessageConstants.TitleSuffixType.IMAGE) {
                    // 显示图片后缀
                    bigItems.setViewVisibility(AppResources.ResId.iv_title_suffix, View.VISIBLE);
                    bigItems.setViewVisibility(AppResources.ResId.tv_title_suffix, View.GONE);
                    // 加载后缀图片
                    Bitmap titleSuffixIcon = NotificationIconHelper.getAppLargeBitmap(msg.getTitleSuffixValue(),
                            Bitmap.Config.ARGB_8888, msg.hasMaterialNotifyId(), 3);
                    // The header suffix loads with the flag hasMaterialNotifyId. A failure reports
                    // pics_load_failed and returns false; unlike the icon failure path, no
                    // deletion is queued here.
                    if (titleSuffixIcon != null) {
                        bigItems.setImageViewBitmap(AppResources.ResId.iv_title_suffix, titleSuffixIcon);
                    } else {
                        // 图片加载失败
                        reportNoBroadcast(context, msg, "pics_load_failed");
                        return false;
                    }
                } else if (msg.getTitleSuffixType() == MessageConstants.TitleSuffixType.TEXT) {
                    // 显示文本后缀
                    bigItems.setViewVisibility(AppResources.ResId.iv_title_suffix, View.GONE);
                    bigItems.setViewVisibility(AppResources.ResId.tv_title_suffix, View.VISIBLE);
                    bigItems.setTextViewText(AppResources.ResId.tv_title_suffix, msg.getTitleSuffixValue());
                } else {
                    // 不显示后缀
                    bigItems.setViewVisibility(AppResources.ResId.iv_title_suffix, View.GONE);
                    bigItems.setViewVisibility(AppResources.ResId.tv_title_suffix, View.GONE);
                }
                
                // Android 15及以上版本设置文字颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    // On SDKs below VANILLA_ICE_CREAM no colours are set, so the layout's own text
                    // colours apply.
                    bigItems.setTextColor(AppResources.ResId.tv_app_name, NotificationColorUtil.getPrimaryTextColor());
                    bigItems.setTextColor(AppResources.ResId.tv_point, NotificationColorUtil.getPrimaryTextColor());
                    bigItems.setTextColor(AppResources.ResId.tv_title, NotificationColorUtil.getPrimaryTextColor());
                    bigItems.setTextColor(AppResources.ResId.tv_title_suffix,
                            NotificationColorUtil.getPrimaryTextColor());
                }
                break;
                
            // The backup layout gets no app name, subtitle or suffix. Its builder title set here
            // is later replaced by the app-name fold title.
            case 1: // 备用布局
                // 加载备用布局
                bigItems = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_ranking_backup);
                // 设置标准通知标题
                builder.setContentTitle(msg.getTitle());
                // 设置仅完成或默认状态下的通知内容
                if (msg.isShowable()) {
                    builder.setContentText(msg.getContent());
                }
                break;
                
            default: // 不展示通知
                // Any layout result other than 0 or 1 rejects the notification without reporting
                // or deletion.
                return false;
        }

        // 获取排名项内容
        List<MaterialInfo> items = msg.getTemplates();
        if (items == null || items.isEmpty()) {
            // An empty or null item list rejects the notification even after the layout and extras
            // have been chosen.
            return false;
        }

        // 获取布局中的UI组件ID绑定列表
        List<RankingItemViewIds> uiItemIds = createItemBindings();
        
        // 填充各排名项内容
        for (int i = 0; i < items.size(); i++) {
            // 确定最大展示限制
            if (i >= uiItemIds.size()) {
                // For example, 5 items fill only ranks 1 to 3.
                break;
            }
            
            // 获取当前排名项数据和对应的UI组件ID
            MaterialInfo material = items.get(i);
            RankingItemViewIds ids = uiItemIds.get(i);
            
            // 设置排名项标题
            bigItems.setTextViewText(ids.titleViewId, material.title);
            // Each used title slot is made visible explicitly.
            bigItems.setViewVisibility(ids.titleViewId, View.VISIBLE);
            
            // 设置标题后缀（图片或文本）
            if (material.titleSuffixType == MessageConstants.TitleSuffixType.IMAGE) {
                // 显示图片后缀
                bigItems.setViewVisibility(ids.titleSuffixImageId, View.VISIBLE);
                bigItems.setViewVisibility(ids.titleSuffixTextId, View.GONE);
                // 加载后缀图片
                Bitmap titleSuffixIcon = NotificationIconHelper.getAppLargeBitmap(material.titleSuffixValue,
                        Bitmap.Config.ARGB_8888, msg.isMaterialSuffixFlag(), 3);
                // Item suffix images load with isMaterialSuffixFlag, not the flag used by the
                // header suffix. A single failed image rejects the whole notification.
                if (titleSuffixIcon != null) {
                    bigItems.setImageViewBitmap(ids.titleSuffixImageId, titleSuffixIcon);
                } else {
                    // 图片加载失败
                    reportNoBroadcast(context, msg, "pics_load_failed");
                    return false;
                }
            } else if (material.titleSuffixType == MessageConstants.TitleSuffixType.TEXT) {
                // 显示文本后缀
                bigItems.setViewVisibility(ids.titleSuffixImageId, View.GONE);
                bigItems.setViewVisibility(ids.titleSuffixTextId, View.VISIBLE);
                bigItems.setTextViewText(ids.titleSuffixTextId, material.titleSuffixValue);
            } else {
                // 不显示后缀
                bigItems.setViewVisibility(ids.titleSuffixImageId, View.GONE);
                bigItems.setViewVisibility(ids.titleSuffixTextId, View.GONE);
            }
            
            // Android 15及以上版本设置文字颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                bigItems.setTextColor(ids.pointViewId, NotificationColorUtil.getPrimaryTextColor());
                bigItems.setTextColor(ids.titleViewId, NotificationColorUtil.getPrimaryTextColor());
                // Only the point, title and suffix text views get colours; the suffix image view
                // is left as is.
                bigItems.setTextColor(ids.titleSuffixTextId, NotificationColorUtil.getPrimaryTextColor());
            }
            
            // 保存第一项的标题作为描述
            if (i == 0) {
                // The first item's title becomes the collapsed content text set after the loop.
                description = material.title;
            }
            
            // 设置点击事件
            List<Integer> redirectArgs = msg.getMessageExtInfo().getShowedMaterialIndexList();
            // Slot i is clickable only if the shown-index list has an entry at i; the intent
            // receives the mapped material index and the slot position.
            if (i < redirectArgs.size()) {
                PendingIntent pendingItem = MessageNotificationHelper.createClickPendingIntent(context, msg,
                        redirectArgs.get(i), i);
                bigItems.setOnClickPendingIntent(ids.clickViewId, pendingItem);
            }
        }

        // 设置应用图标
        bigItems.setImageViewBitmap(AppResources.ResId.iv_icon, icon);
        // 在分组中隐藏应用图标
        builder.getExtras().putIntArray("hidden_in_group_res_list", new int[]{AppResources.ResId.iv_icon});
        // Logs the same id array that was just put into the hidden_in_group_res_list extra.
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged("NotificationRankingBizHelper",
                    "setCustomBigContentView hidden_in_group_res_list :" + Arrays.toString(
                            new int[]{AppResources.ResId.iv_icon}));
        }
        // 设置自定义大布局和小布局
        builder.setCustomBigContentView(bigItems);
        // Both content views use the same RemoteViews, so the collapsed form shows the full
        // ranking list too.
        builder.setCustomContentView(bigItems);
        // 设置折叠状态下的内容标题和文本
        builder.setContentTitle(appName + context.getString(AppResources.ResString.notification_ranking_fold_title));
        // The title combines the app name with a fold-title string, and the text is the first
        // item's title, in both layout cases.
        builder.setContentText(description);
        // 设置只弹出一次警告
        builder.setOnlyAlertOnce(true);
        return true;
    }

    /**
     * 加载排名图标
     * 在成功的情况下返回图片，否则返回null
     * 
     * @param context 应用上下文
     * @param message 通知消息
     * @param materialImages 素材图片
     * @return 加载的位图，失败则返回null
     */
    public static Bitmap loadRankIcon(Context context, NotificationMessage2 message, MaterialImages materialImages) {
        // From SDK level 36 on, both icon sources are scaled to iconSize and rounded with
        // cornerRadius; below that level, the unscaled bitmap is returned.
        if (Build.VERSION.SDK_INT >= 36) {
            if (materialImages != null && !TextUtils.isEmpty(materialImages.getIconUrl())) {
                // 加载并缩放素材图片
                return NotificationHelper2.scaleBitmap(context, iconSize, iconSize,
                        NotificationIconHelper.getLargeBitmap(materialImages.getIconUrl(), message.isTypeCode10()),
                        cornerRadius);
            } else {
                // 加载并缩放应用图标
                return NotificationHelper2.scaleBitmap(context, iconSize, iconSize,
                        NotificationIconHelper.getNotificationIcon(context, message.getAppId(), ""), cornerRadius);
            }
        }
        
        // 兼容旧版本Android
        if (materialImages != null && !TextUtils.isEmpty(materialImages.getIconUrl())) {
            // The message's icon URL wins over the app icon only when the option exists and the
            // URL is neither null nor empty.
            return NotificationIconHelper.getLargeBitmap(materialImages.getIconUrl(), message.isTypeCode10());
        }
        return NotificationIconHelper.getNotificationIcon(context, message.getAppId(), "");
    }

    /**
     * 报告无广播事件
     * 记录通知未展示的原因
     * 
     * @param context 应用上下文
     * @param message 通知消息
     * @param reason 无广播原因
     */
    public static void reportNoBroadcast(Context context, NotificationMessage2 message, String reason) {
        // The event is built the same way as in DownloadNotificationHelper: base info, client id
        // and device id, with reason as no_show_type.
        EventModel.Builder base = new EventModel.Builder(context).baseInfo(message)
                .bizDeviceContext(OpenIdInfo.getInstance().getClientId(),
                        OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId());
        base.eventName("push_no_broadcast");
        base.appendKey("no_show_type", reason);
        OplusStatistics.onCommon(context, base.create());
    }

    /**
     * 清理过期消息资源
     * 在后台线程中执行数据库操作
     * 
     * @param context 应用上下文
     * @param message 通知消息
     */
    public static void cleanupOverdueMessage(Context context, NotificationMessage2 message) {
        // Runs on the database-write executor, so fillNotification returns before the two
        // deletions complete.
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                // 删除通知消息
                MessageStore.deleteMessageByIntId(context,
                        "spt_notification_message", message.getNotifyId());
                // 删除过期消息
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue",
                        new String[]{"globalID"}, new String[]{message.globalId});
            }
        });
    }
}
