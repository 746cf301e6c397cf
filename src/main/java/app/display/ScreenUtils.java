/*
 * Classifies the screen as PORTRAIT or LANDSCAPE from the display's real pixel size, and treats an
 * Activity in multi-window mode as portrait. isPortrait chains getScreenMode into isPortraitMode,
 * and every call reads the display again.
 */
package app.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 获取屏幕相关的工具类方法
 */
public class ScreenUtils {

    //竖屏模式
    public static final int PORTRAIT = 1;

    //横屏模式
    public static final int LANDSCAPE = 2;

    /**
     * 获取真实屏幕模式
     */
    public static int getScreenMode(Context context) {

        // Example: a 2400x1080 real size gives LANDSCAPE unless the Activity is in multi-window
        // mode; a square size gives PORTRAIT because x must exceed y.
        Point point = getRealScreenSize(context);

        boolean inHorizontalMultiWindow = isInMultiWindow(context);

        return point.x > point.y && !inHorizontalMultiWindow ? LANDSCAPE : PORTRAIT;
    }

    /**
     * 获取真实的屏幕尺寸
     *
     * @return 真实的设备屏幕尺寸
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static Point getRealScreenSize(Context context) {

        // getRealSize reports the whole display with system bars included, whatever the current
        // window size is.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * 判断当前UI是否属于多窗口模式
     */
    public static boolean isInMultiWindow(Context context) {
        boolean inMultiWindow = false;
        // Non-Activity contexts such as the application context cannot report a window mode, so
        // they count as not in multi-window.
        if (context instanceof Activity) {
            inMultiWindow = ((Activity) context).isInMultiWindowMode();
        }
        return inMultiWindow;
    }


    /**
     * 判断是否为竖屏模式
     */
    public static boolean isPortraitMode(int mode) {
        boolean isPortraitMode = false;
        if (mode == PORTRAIT) {
            isPortraitMode = true;
        }
        return isPortraitMode;
    }

    /**
     * 判断是否为竖屏模式
     */
    public static boolean isPortrait(Context context) {
        return ScreenUtils.isPortraitMode(ScreenUtils.getScreenMode(context));
    }
}
