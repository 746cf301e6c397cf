/*
 * Shows a push message as a live-style notification. The message's notification option supplies
 * type-tagged image and text entries that feed a custom RemoteViews layout. The icon is loaded
 * first. If it fails, a no-show statistic is reported, the stored message rows are deleted on the
 * database write thread, and the method returns false. When the message can be revoked, the layout
 * is filled with the app name, title, content, badge text, a circular webcast image, a colored
 * rounded badge, a ring and a wallpaper for the current day or night mode. The layout is attached
 * only when all four images exist; otherwise each missing piece is recorded on the caller's event.
 */
package app.push.notify;

import packageutil.PackageUtils;
import app.callkit.BitmapUtil;
import app.util.FlagUtils;

import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.common.AppResources;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;
import compat.icon.IconFactory;
import app.db3.OverdueMessageStore;

import java.util.ArrayList;
import java.util.List;

public class WebcastNotificationHelper {

    /**
     * Matched against ImageInfo.getType in the option's image list; getImageUrls returns them in
     * this order.
     */
    public static final int TYPE_WEBCAST = 1;
    public static final int TYPE_WALLPAPER_LIGHT = 2;
    public static final int TYPE_WALLPAPER_DARK = 3;

    /**
     * Matched against TextInfo.getType in the separate text list, so sharing the value 1 with
     * TYPE_WEBCAST causes no clash.
     */
    public static final int TYPE_TEXT = 1;

    // icon 大小为 36dp
    public static final float ICON_SIZE_DP = 36F;
    // 圆角半径
    public static final float ICON_RADIUS_DP = 8.47F;

    /**
     * The list always has three entries, in the order webcast, light wallpaper, dark wallpaper,
     * and any entry is null when that type is absent.
     */
    public static List<String> getImageUrls(NotificationMessage2 message2) {
        List<String> result = new ArrayList<>();
        result.add(getImageUrlByType(message2, TYPE_WEBCAST));
        result.add(getImageUrlByType(message2, TYPE_WALLPAPER_LIGHT));
        result.add(getImageUrlByType(message2, TYPE_WALLPAPER_DARK));
        return result;
    }

    /**
     * Returns false only when the icon cannot be loaded; a notification whose custom layout is
     * downgraded still returns true. eventBuilder may be null, and every use checks it.
     */
    public static boolean applyWebcastStyle(Context context,
            Notification.Builder builder, NotificationMessage2 message2, EventModel.Builder eventBuilder) {

        Bitmap icon = loadIcon(context, message2, message2.getNotificationOption());

        // A fresh event model built from the message carries the failure, not eventBuilder, and
        // the stored rows are removed before returning false.
        if (icon == null) {
            EventModel.Builder webcastModel
                    = new EventModel.Builder(context).baseInfo(message2);
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.getInstance(),
                    webcastModel, clientId, "push_no_broadcast")
                    .appendKey("no_show_type", "recommend_icon_load_failed")
                    .create());

            WebcastNotificationHelper.markNotificationOverdue(context, message2);
            return false;
        }

        builder.setSmallIcon(IconFactory.createIcon(icon));
        if (eventBuilder != null) {
            eventBuilder.appendKey("show_type", "live_style");
        }

        // Only revocable messages get the custom layout; the others still receive the title, text
        // and alert settings below.
        if (RevokeSupportHelper.canRevoke(context, message2, eventBuilder)) {
            builder.getExtras().putBoolean("oplus_total_custom_layout", true);
            builder.getExtras().putString("oplus_mcs_style","live");
            long type = message2.getTaldalorShowType();
            // Records flag value 256 in the show type kept on the message, through
            // FlagUtils.addFlag.
            message2.setTaldalorShowType(FlagUtils.addFlag(type, 256L));

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    AppResources.ResLayout.notification_webcast);

            // Falls back to a package-name lookup by app id when there is no option or its label
            // is empty.
            String appName = "";
            if ( message2.getNotificationOption() != null ) {
                appName = message2.getNotificationOption().getAppLabel();
            }
            if (TextUtils.isEmpty(appName)) {
                appName = PackageUtils.getAppName(context, message2.getAppId());
            }
            remoteViews.setTextViewText(AppResources.ResId.tv_app_name, appName);
            remoteViews.setTextViewText(AppResources.ResId.tv_title, message2.getTitle());
            // Content text is set only for showable messages; otherwise tv_content keeps its
            // layout default.
            if (message2.isShowable()){
                remoteViews.setTextViewText(AppResources.ResId.tv_content, message2.getContent());
            }

            // getTextByType returns "" or null when nothing matches, and both leave tv_webcast
            // untouched.
            String webcastText = getTextByType(message2, TYPE_TEXT);
            if (!TextUtils.isEmpty(webcastText)) {
                remoteViews.setTextViewText(AppResources.ResId.tv_webcast, webcastText);
            }

            // Sizes are given in sp and converted to pixels: a 50 by 16 badge with radius 8, and a
            // 48 by 48 ring with a 1.6 stroke.
            int webcastBgWidth = NotificationIconHelper.spToPx(50);
            int webcastBgHeight = NotificationIconHelper.spToPx(16);
            int webcastBgRadius = NotificationIconHelper.spToPx(8);
            int ringSize = NotificationIconHelper.spToPx(48);
            int ringStrokeWidth = NotificationIconHelper.spToPx(1.6F);
            // Without a notification option, a text info or a color, the ring and badge stay null.
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            String ringColor = getRingColor(message2);
            Bitmap ringBitmap = ringColor == null ? null : BitmapUtil.createRingBitmap(ringSize, ringSize,
                    ringStrokeWidth, Color.parseColor(ringColor));

            // Stays null when there is no webcast image entry, which forces the downgrade below.
            Bitmap webcast = null;
            String webcastUrl = getImageUrlByType(message2, TYPE_WEBCAST);
            if (webcastUrl != null) {
                Bitmap webcastSrc = NotificationIconHelper.getLargeBitmap(webcastUrl, message2.isContentStyle());
                webcast = BitmapUtil.toCircle(webcastSrc);
            }
            // The badge uses the same color string as the ring, so a missing color drops both and
            // is reported once as ring_or_radius_bg_null.
            Bitmap webcastBg = ringColor == null ? null : BitmapUtil.createColorBitmap(webcastBgWidth,
                    webcastBgHeight, ringColor);
            webcastBg = webcastBg == null ? null : BitmapUtil.applyRoundCorners(webcastBg, webcastBgRadius, true);

            Bitmap wallpaper = null;
            // Only the wallpaper for the current night mode is fetched; a missing dark image does
            // not fall back to the light one, or the reverse.
            if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                String wallpaperDarkUrl = getImageUrlByType(message2, TYPE_WALLPAPER_DARK);
                if (wallpaperDarkUrl != null) {
                    McsLog.debugTagged("NotificationWebcastBizHelper", "getWallpaper by dark");
                    wallpaper = NotificationIconHelper.getLargeBitmap(wallpaperDarkUrl, message2.isContentStyle());
                }
            } else {
                String wallpaperLightUrl = getImageUrlByType(message2, TYPE_WALLPAPER_LIGHT);
                if (wallpaperLightUrl != null) {
                    McsLog.debugTagged("NotificationWebcastBizHelper", "getWallpaper by light");
                    wallpaper = NotificationIconHelper.getLargeBitmap(wallpaperLightUrl, message2.isContentStyle());
                }
            }

            // All four images are required. If any one is missing, no custom view is set and the
            // notification keeps the standard title and text.
            if (webcast == null || webcastBg == null || wallpaper == null || ringBitmap == null) {
                McsLog.debugTagged("NotificationWebcastBizHelper", "notification downgrade");
            } else {
                remoteViews.setImageViewBitmap(AppResources.ResId.iv_icon, icon);
                remoteViews.setImageViewBitmap(AppResources.ResId.iv_webcast, webcast);
                remoteViews.setImageViewBitmap(AppResources.ResId.iv_bg, webcastBg);
                remoteViews.setImageViewBitmap(AppResources.ResId.iv_wallpaper, wallpaper);
                remoteViews.setImageViewBitmap(AppResources.ResId.iv_ring, ringBitmap);

                // iv_icon is passed under the hidden_in_group_res_list extras key.
                int[] hiddenInGroupResList = {AppResources.ResId.iv_icon};
                builder.getExtras().putIntArray("hidden_in_group_res_list",hiddenInGroupResList);
                // The same RemoteViews instance serves as both the collapsed and the expanded
                // view.
                builder.setCustomBigContentView(remoteViews);
                builder.setCustomContentView(remoteViews);
            }

            // These are independent checks, so one event can receive up to three failed_type
            // appends, for example when both the ring and the wallpaper are missing.
            if (eventBuilder != null) {
                if (ringBitmap == null || webcastBg == null) {
                    eventBuilder.appendKey("failed_type", "ring_or_radius_bg_null");
                } if (webcast == null) {
                    eventBuilder.appendKey("failed_type", "webcast_null");
                } if (wallpaper == null) {
                    if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                        eventBuilder.appendKey("failed_type", "night_wallpaper_null");
                    } else {
                        eventBuilder.appendKey("failed_type", "light_wallpaper_null");
                    }
                }
            }
        }

        builder.setContentTitle(message2.getTitle());
        if (message2.isShowable()) {
            builder.setContentText(message2.getContent());
        }
        // Auto-cancel is turned off, and repeated posts of the same notification alert only the
        // first time.
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("createNotification--notification:" + message2.getAppId() + "#" + message2.getTitle()+ ","
                    + message2.getSortPriority() + "," + message2.getHighPriorityCount() + "," + message2.getHighPriorityStartTime());
        }
        return true;
    }

    /**
     * Returns "" when there is no option or text list and null when no text matches; callers
     * check isEmpty, which covers both.
     */
    public static String getTextByType(NotificationMessage2 message2, int typeText) {
        if (message2.getNotificationOption() == null || message2.getNotificationOption().getTextInfos() == null) {
            return "";
        }
        List<MaterialImages.TextInfo> textInfos = message2.getNotificationOption().getTextInfos();
        // The first entry with a matching type wins. For types [2, 1] and typeText 1, the second
        // entry's content is returned.
        for (int i = 0; i < textInfos.size(); i++) {
            if (typeText == textInfos.get(i).getType()) {
                return textInfos.get(i).getContent();
            }
        }
        return null;
    }

    /**
     * Takes the first color of the first text info whatever its type; any missing level (option,
     * list, entry or colors) yields null. For textInfos [{colors: [c1, c2]}], the result is c1.
     */
    private static String getRingColor(NotificationMessage2 message2) {
        MaterialImages option = message2.getNotificationOption();
        List<MaterialImages.TextInfo> textInfos = option == null ? null : option.getTextInfos();
        List<String> colors = textInfos == null || textInfos.isEmpty() ? null : textInfos.get(0).getColors();
        return colors == null || colors.isEmpty() ? null : colors.get(0);
    }

    /**
     * Returns the URL of the first image entry whose type matches, or null when the option, the
     * list or a match is missing.
     */
    public static String getImageUrlByType(NotificationMessage2 message2, int mainGraphic) {
        MaterialImages temp = message2.getNotificationOption();
        if (temp == null) {
            return null;
        }
        List<MaterialImages.ImageInfo> materialImageInfos = temp.getImageInfos();
        if (materialImageInfos == null) {
            return null;
        }
        for (int i = 0; i < materialImageInfos.size(); i++) {
            if (mainGraphic == materialImageInfos.get(i).getType()) {
                return materialImageInfos.get(i).getUrl();
            }
        }
        return null;
    }

    /**
     * Without an icon URL, it falls back to the app's own notification icon found by app id. On
     * API 36 and above, the result is also scaled to a 36 dp square with rounded corners of 8.47
     * dp; below that, it is returned as loaded.
     */
    public static Bitmap loadIcon(Context context, NotificationMessage2 message2, MaterialImages materialImages) {
        if (Build.VERSION.SDK_INT >= 36) {
            if (materialImages == null || TextUtils.isEmpty(materialImages.getIconUrl())) {
                return NotificationHelper2.scaleBitmap(context, ICON_SIZE_DP, ICON_SIZE_DP,
                        NotificationIconHelper.getNotificationIcon(context, message2.getAppId(), ""), ICON_RADIUS_DP);
            }
            return NotificationHelper2.scaleBitmap(context, ICON_SIZE_DP, ICON_SIZE_DP,
                    NotificationIconHelper.getLargeBitmap(materialImages.getIconUrl(), message2.isTypeCode10()),
                    ICON_RADIUS_DP);
        } else {
            if (materialImages == null || TextUtils.isEmpty(materialImages.getIconUrl())) {
                return NotificationIconHelper.getNotificationIcon(context, message2.getAppId(), "");
            }
            return NotificationIconHelper.getLargeBitmap(materialImages.getIconUrl(), message2.isTypeCode10());
        }
    }

    /**
     * The deletes are queued on the database write executor, so this returns before they run. Rows
     * are removed from spt_notification_message by notify id and from notification_overdue by
     * global id.
     */
    public static void markNotificationOverdue(final Context context, final NotificationMessage2 message) {
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                MessageStore.deleteMessageByIntId(context, "spt_notification_message", message.getNotifyId());
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue",
                        new String[] { "globalID" }, new String[] { message.globalId });
            }
        });
    }
}
