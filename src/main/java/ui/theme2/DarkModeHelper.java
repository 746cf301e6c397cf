/*
 * Adapts colors and images for dark mode: detects night UI mode, dims images with a lighting
 * filter, and mirrors a color's HSL lightness as 1 minus lightness. Force-dark control is applied
 * only where the platform offers it.
 */
package ui.theme2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.graphics.ColorUtils;

/**
 * 用于暗黑模式下，处理资源的反转色
 */
public class DarkModeHelper {
    public final static int NONE = 0;
    public final static int LIGHT_GRAY = 0xFFDDDDDD;

    /**
     * 图片亮度调整，防刺眼
     */
    @NonNull
    public static ColorFilter createDimFilter() {
        // Multiplies each RGB channel by 0xDD/0xFF and adds nothing, darkening every pixel to
        // about 87% while alpha stays as is.
        return new LightingColorFilter(LIGHT_GRAY, NONE);
    }

    public static boolean isNightMode(@NonNull Context context) {
        // Masks uiMode down to its night bits, so other flags packed into uiMode do not affect the
        // check.
        return (Configuration.UI_MODE_NIGHT_YES == (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK));
    }

    /**
     * 亮度高于其反转值时降低亮度，但不低于 targetLightness
     */
    public static int capLightness(@ColorInt int origColor, float targetLightness) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(origColor, hsl);
        // Example: lightness 0.9 with target 0.3 gives max(0.3, 0.1)=0.3, so it drops to 0.3;
        // lightness 0.4 gives 0.6, not below 0.4, so the color is returned unchanged.
        float maxLightness = Math.max(targetLightness, 1 - hsl[2]);
        if (maxLightness < hsl[2]) {
            hsl[2] = maxLightness;
            return ColorUtils.HSLToColor(hsl);
        }
        return origColor;
    }

    public static int lowerLightness(@ColorInt int origColor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(origColor, hsl);
        float maxLightness = 1 - hsl[2];
        // Only colors lighter than 0.5 change: 0.8 becomes 0.2, while 0.3 is returned as is.
        if (maxLightness < hsl[2]) {
            hsl[2] = maxLightness;
            return ColorUtils.HSLToColor(hsl);
        }
        return origColor;
    }

    public static int raiseLightness(@ColorInt int origColor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(origColor, hsl);
        float maxLightness = 1 - hsl[2];
        // Only colors darker than 0.5 change here: 0.2 becomes 0.8.
        if (maxLightness > hsl[2]) {
            hsl[2] = maxLightness;
            return ColorUtils.HSLToColor(hsl);
        }
        return origColor;
    }


    public static void applyImageFilter(@Nullable ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(createDimFilter());
        }
    }

    public static void applyDrawableFilter(@Nullable Drawable drawable) {
        if (drawable != null) {
            drawable.setColorFilter(createDimFilter());
        }
    }

    /**
     * for the dark mode on Android Q
     */
    public static void setForceDarkAllowed(@NonNull View view, boolean allowed) {
        //Android Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allowed);
        }
    }
}
