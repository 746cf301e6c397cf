package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import compat.view.ThemeOverlayContext;

public class ThemeOverlayUtils {

    /**
     * Order matters: resolveThemeResId reads android:theme at index 0 and the app theme attribute
     * at index 1.
     */
    public static final int[] THEME_ATTRS = new int[]{
            android.R.attr.theme,
            resources.R.attr.theme,
    };

    public static final int[] MATERIAL_OVERLAY_ATTRS = new int[]{
            resources.R.attr.materialThemeOverlay,
    };

    @StyleRes
    public static int resolveThemeResId(@NonNull Context context, AttributeSet attributeSet) {
        TypedArray ta = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int themeResId = ta.getResourceId(0, 0);
        int appTheme = ta.getResourceId(1, 0);
        ta.recycle();
        // android:theme wins; the app attribute is used only when the platform one is unset.
        // Returns 0 when neither is set.
        if (themeResId == 0) {
            themeResId = appTheme;
        }
        return themeResId;
    }

    /**
     * Resolve the themeOverlay resource id from the style attrs.
     *
     * @param context The Context.
     * @param attrs The attr of View.
     * @param defStyleAttr The defStyleAttr.
     * @param defStyleRes The defStyleRes.
     * @return The themeOverlay resource id.
     */
    @StyleRes
    public static int resolveMaterialOverlayResId(
            @NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(
                attrs, MATERIAL_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        // 0 when no overlay is set in attrs, defStyleAttr or defStyleRes.
        int themeResId = ta.getResourceId(0, 0);
        ta.recycle();
        return themeResId;
    }

    /**
     * Take the overlay Theme from the style attrs of View,
     * Wrap the context into ThemeOverlayContext.
     * @param context The Context.
     * @param attrs The attr of View.
     * @param defStyleAttr The defStyleAttr.
     * @param defStyleRes The defStyleRes.
     * @return The ThemeOverlayContext instance.
     */
    @NonNull
    public static Context wrapWithOverlay(@NonNull Context context, @Nullable AttributeSet attrs,
                                          @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int themeResId = resolveMaterialOverlayResId(context, attrs, defStyleAttr, defStyleRes);
        boolean wrapped = false;
        // A context already wrapped with this same overlay is returned as is, so repeated
        // inflation does not nest identical wrappers.
        if (context instanceof ThemeOverlayContext) {
            ThemeOverlayContext themeOverlayContext = (ThemeOverlayContext)context;
            wrapped = (themeOverlayContext.getThemeResId() == themeResId);
        }
        if (themeResId != 0 && !wrapped) {
            ThemeOverlayContext themeContext = new ThemeOverlayContext(context, themeResId);
            // Only the attrs are read here, not the default style; with force=true this theme
            // overrides the overlay's values.
            int themeResId2 = resolveThemeResId(context, attrs);
            if (themeResId2 != 0) {
                themeContext.getTheme().applyStyle(themeResId2, true);
            }
            return themeContext;
        } else {
            // Without an overlay, or when already wrapped, the view's own theme attribute is not
            // applied here.
            return context;
        }
    }
}
