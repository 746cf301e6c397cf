/*
 * Produces bitmaps for notifications: app icons looked up through PackageManager or mini program
 * settings, and large images loaded from URLs through ImageController and scaled by
 * NotificationHelper2. Icon lookups fall back step by step to the system default app icon.
 * getAppIconAndRecordLabel also records the app's label and package on the message.
 */
package app.push.notify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.common.AppResources;
import app.image.ImageController;
import app.image.PrefetchTask;
import app.log.McsLog;
import app.util.MiniProgramUtil;
import androidx.annotation.Nullable;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import miniprogram.MiniProgramSetting;
import settings.KeyValuePair;

public class NotificationIconHelper {
    public NotificationIconHelper() {
    }

    public static int spToPx(float spValue) {
        Context mContext = BaseApplication.getAppContext();
        // Scaling by scaledDensity includes the user's font size; the cast truncates, so 14sp at
        // 2.625 gives 36.
        float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // An opacity of -1 (PixelFormat.OPAQUE) needs no alpha, so RGB_565 is used; any other
            // opacity gets ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the intrinsic size so the drawable fills the whole bitmap.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        return getNotificationIcon(context, packageName, "");
    }

    public static Bitmap getNotificationIcon(Context context, String appPkgName, String groupId) {
        Bitmap bitmap = null;
        // An empty group id means a plain app icon; otherwise the group id names a mini program.
        if (TextUtils.isEmpty(groupId)) {
            if (context.getPackageName().equals(appPkgName)) {
                // This app's own notifications use its bundled notification icon rather than the
                // launcher icon.
                bitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.ResDrawable.ic_notification);
            } else {
                Drawable mDrawable = null;
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    try {
                        // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their
                        // data kept; a missing package leaves the drawable null, so the default
                        // icon is used.
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(appPkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        mDrawable = pm.getDrawable(appPkgName, applicationInfo.icon, applicationInfo);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                bitmap = drawableToBitmap(mDrawable);
            }
        } else {
            MiniProgramSetting mSetting = MiniProgramUtil.getNotifySetting(context, groupId);
            bitmap = mSetting.getIconBitmap();
            if (bitmap == null) {
                // Without a mini program icon, the recursion with an empty group id falls back to
                // the app's icon.
                bitmap = getNotificationIcon(context, appPkgName, "");
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.mipmap.sym_def_app_icon);
        }
        return bitmap;
    }

    public static Bitmap getLargeIconBitmap(Context context, final String imageUrl, float targetWidth, float targetHeight, float cornerRadius, final boolean isMobileSupport) {
        // Decoded in RGB_565 with priority 10, then scaled to the target size with rounded
        // corners.
        Bitmap bitmap = getAppLargeBitmap(imageUrl, Bitmap.Config.RGB_565, isMobileSupport, 10);
        return NotificationHelper2.scaleBitmap(context, targetWidth, targetHeight, bitmap, cornerRadius);
    }

    public static Bitmap getAppLargeBitmap(final String imageUrl, Bitmap.Config config, final boolean isMobileSupport, int mPriority) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged("NotificationImageIconHelper", "getAppLargeBitmap start, url=" + imageUrl);
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        // The prefetch task carries the decode options, the mobile-network setting and the
        // priority; toBitmap returns null when no task was created.
        bitmap = toBitmap(PrefetchTask.create(imageUrl, options, isMobileSupport, mPriority));
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged("NotificationImageIconHelper", "getAppLargeBitmap end, success=" + (bitmap != null));
        }
        return bitmap;
    }

    public static Bitmap getLargeBitmap(String imageUrl, boolean isMobileSupport) {
        return getAppLargeBitmap(imageUrl, Bitmap.Config.RGB_565, isMobileSupport, 10);
    }

    public static Bitmap getLargeBitmapWithSize(String imageUrl, boolean isMobileSupport, int priority) {
        return getAppLargeBitmap(imageUrl, Bitmap.Config.RGB_565, isMobileSupport, priority);
    }

    public static Bitmap toBitmap(@Nullable PrefetchTask request) {
        return request == null ? null : ImageController.Holder.getInstance().loadBitmap(request);
    }

    public static Bitmap getAppIconAndRecordLabel(Context context, String appPkgName, NotificationMessage2 notificationMessage) {
        Bitmap bitmap = null;
        Drawable mDrawable;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // The label and package are recorded in the message's permission info only when
                // the lookup succeeds.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(appPkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                mDrawable = pm.getDrawable(appPkgName, applicationInfo.icon, applicationInfo);
                String appLabel = applicationInfo.loadLabel(pm).toString();
                bitmap = drawableToBitmap(mDrawable);
                KeyValuePair keyValuePair = new KeyValuePair(appLabel, appPkgName);
                notificationMessage.getMessageExtInfo().addAppPermissionInfo(keyValuePair);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.mipmap.sym_def_app_icon);
        }
        return bitmap;
    }
}
