/*
 * Ripple drawable for text, built from a transparent content layer, a pressed color taken from a
 * theme attribute and a RoundedCornerDrawable mask. Padding from dimension resources is applied
 * unless the caller asks for none.
 */
package ui.ripple;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import ui.colorstate.ColorStateFactory;
import ui.res.ResourceHolder;
import ui.theme.ThemeColors;

@RequiresApi(api = 23)
public class TextRippleDrawable extends RippleDrawable {

    @ColorInt
    public static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");

    public TextRippleDrawable(@NonNull Context context) {
        this(context, false);
    }

    public TextRippleDrawable(@NonNull Context context, boolean noPadding) {
        // The mask is the third argument, so the ripple is clipped to the rounded shape; the color
        // list pairs the theme press color with transparent.
        super(ColorStateFactory.buildTwoStateColorList(ThemeColors.getAttrColor(context, getPressColorRes()), TRANSPARENT_COLOR),
                new ColorDrawable(TRANSPARENT_COLOR),
                new RoundedCornerDrawable(0));
        if (!noPadding) {
            applyPadding(context);
        }
    }

    public static final int ANDROID_U_SDK = 34;

    public static int getPressColorRes() {
        // API level 34 and above use a different press-color attribute.
        if (Build.VERSION.SDK_INT >= ANDROID_U_SDK) {
            return ResourceHolder.AttrResources.couiColorPressBackground;
        }
        return ResourceHolder.AttrResources.couiColorRipplePressBackground;
    }

    public final void applyPadding(Context context) {
        int hPadding = context.getResources().getDimensionPixelOffset(ResourceHolder.DimenResources.text_ripple_bg_padding_horizontal);
        int vPadding = context.getResources().getDimensionPixelOffset(ResourceHolder.DimenResources.text_ripple_bg_padding_vertical);
        // The horizontal padding goes on both left and right, and the vertical padding on both top
        // and bottom.
        setPadding(hPadding, vPadding, hPadding, vPadding);
    }
}
