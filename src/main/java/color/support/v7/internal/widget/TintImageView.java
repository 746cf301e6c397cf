/*
 * Image view that reads its background and src drawables from its attributes and applies them at
 * construction. Images set later by resource id are resolved through the DrawableManager obtained
 * for the view's context.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TintTypedArray;

public class TintImageView extends AppCompatImageView {

    private static final int[] ATTRS = new int[]{
            android.R.attr.background,
            android.R.attr.src
    };

    private final DrawableManager drawableManager;

    public TintImageView(Context context) {
        this(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0 and 1 below follow the order of ATTRS: background first, then src.
        final TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(
                getContext(), attrs, ATTRS, defStyle, 0);

        if (typedArray.C() > 0) {
            if (typedArray.hasValue(0)) {
                this.setBackgroundDrawable(typedArray.h(0));
            }

            if (typedArray.hasValue(1)) {
                this.setImageDrawable(typedArray.h(1));
            }
        }

        typedArray.H();

        this.drawableManager = DrawableManager.get(context);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Resource ids are resolved by drawableManager instead of by the superclass.
        this.setImageDrawable(drawableManager.getDrawable(resId));
    }
}
