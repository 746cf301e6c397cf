/*
 * Draws a tooltip bubble with an arrow edge and centered text, built through createWithStyles,
 * which runs the constructor and then loadAttributes to read text, colors, padding, minimum sizes,
 * margin and arrow size. attachToView records the anchor view's screen X and its window's visible
 * frame, and a layout listener keeps both current until detachFromView. getHorizontalShift uses
 * those values to keep the bubble inside the visible frame. createArrowEdgeTreatment offsets the
 * arrow the opposite way so it stays over the anchor. The arrow is rebuilt on each bounds change,
 * and draw applies the scale, shift and text.
 */
package app.tooltip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RestrictTo;

import shape.BaseShapeDrawable;
import shape.CornerSize;
import shape.EdgeTreatment;
import shape.OffsetEdgeTreatment;
import shape.ShapeModel;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.internal.ThemeEnforcement;

import androidx.annotation.AttrRes;
import androidx.annotation.Dimension;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import material.R;

import animation.Easings;

import graphics.ColorMath;

import resources.TextAppearance;
import resources.TextAppearanceLoader;
import resources.ThemeColors;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TooltipDrawable extends BaseShapeDrawable implements TextDrawableHelper.TextDrawableDelegate {
    @StyleRes
    public static final int DEFAULT_STYLE_RES = R.style.Widget_MaterialComponents_Tooltip;
    @AttrRes
    public static final int DEFAULT_STYLE_ATTR = R.attr.tooltipStyle;
    /**
     * anchorX is the anchor view's left edge on screen. arrowSize comes from a dimension resource,
     * and the other four are pixel sizes read from the style.
     */
    public int anchorX, arrowSize, layoutMargin, minHeight, minWidth, padding;
    @Nullable
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    @NonNull
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            notifyAnchorChanged(TooltipDrawable.this, view);
        }
    };

    @NonNull
    public final Rect anchorRect = new Rect();
    @NonNull
    public final Context context;
    public final float pivotXFraction;
    /**
     * pivotYFraction is the vertical scale pivot as a fraction of height. It starts at 0.5 and
     * setScale moves it to 1.2, which places the pivot below the bottom edge.
     */
    public float pivotYFraction, scaleX = 1.0f, scaleY = 1.0f, textAlpha = 1.0f;
    @Nullable
    public CharSequence text;
    @NonNull
    public final TextDrawableHelper textHelper;

    /**
     * The constructor does not read attributes. Center alignment is required because drawText
     * passes the bounds' center X as the text x.
     */
    public TooltipDrawable(@NonNull Context context, AttributeSet attributeSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        pivotXFraction = 0.5f;
        pivotYFraction = 0.5f;
        textHelper = new TextDrawableHelper(this);
        this.context = context;
        textHelper.getTextPaint().density = context.getResources().getDisplayMetrics().density;
        textHelper.getTextPaint().setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The shift is negative when the bubble's right edge plus margin passes the frame's right
     * edge, and positive when its left edge minus margin passes the left edge; the right check
     * wins. For example, frame right 1080, bounds.right 200, anchorX 900, margin 16 gives
     * 1080-200-900-16 = -36, a move of 36px left.
     */
    public final float getHorizontalShift() {
        int i;
        if (anchorRect.right - getBounds().right - anchorX - layoutMargin < 0) {
            i = anchorRect.right - getBounds().right - anchorX - layoutMargin;
        } else {
            if (anchorRect.left - getBounds().left - anchorX + layoutMargin <= 0) {
                return 0.0f;
            }
            i = anchorRect.left - getBounds().left - anchorX + layoutMargin;
        }
        return (float) i;
    }

    /**
     * ascent is negative, so this is the distance from the baseline to the glyph middle. With
     * ascent -30 and descent 8 it is -11, and getTextCenterY on centerY 50 puts the baseline at
     * 61.
     */
    private float getTextBaselineOffset() {
        textHelper.getTextPaint().getFontMetrics(fontMetrics);
        return (fontMetrics.descent + fontMetrics.ascent) / 2.0f;
    }

    public final float getTextCenterY(@NonNull Rect rect) {
        return (float) rect.centerY() - getTextBaselineOffset();
    }

    public final float getTextWidth() {
        if (text == null) {
            return 0.0f;
        }
        // The helper caches the measured width until setText marks it dirty.
        return textHelper.getTextWidth(text.toString());
    }

    private void loadAttributes(@Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        TypedArray obtainStyledAttributes = ThemeEnforcement.obtainStyledAttributes(context, attributeSet, R.styleable.Tooltip, defStyleAttr, defStyleRes);
        // The arrow size must be set before createArrowEdgeTreatment, which reads it.
        arrowSize = context.getResources().getDimensionPixelSize(R.dimen.mtrl_tooltip_arrowSize);
        ShapeModel.Builder builder = getShapeAppearanceModel().toBuilder();
        builder.edgeTreatment = createArrowEdgeTreatment();
        setShapeAppearanceModel(new ShapeModel(builder));
        setText(obtainStyledAttributes.getText(R.styleable.Tooltip_android_text));
        TextAppearance fromArray = TextAppearanceLoader.fromArray(context, obtainStyledAttributes, R.styleable.Tooltip_android_textAppearance);
        // The separate textColor attribute overrides the appearance's color only when both are
        // present.
        if (!(fromArray == null || !obtainStyledAttributes.hasValue(R.styleable.Tooltip_android_textColor))) {
            fromArray.setTextColor(TextAppearanceLoader.getColorStateList(context, obtainStyledAttributes, R.styleable.Tooltip_android_textColor));
        }
        setTextAppearance(fromArray);
        int resolveColor = ThemeColors.resolveColor(context, R.attr.colorOnBackground, TooltipDrawable.class.getCanonicalName());
        // When backgroundTint is absent, the fill is colorOnBackground at alpha 153 blended over a
        // second resolved theme color at alpha 229.
        int withAlpha = ColorMath.withAlpha(ThemeColors.resolveColor(context, 16842801, TooltipDrawable.class.getCanonicalName()), 229);
        setFillColor(ColorStateList.valueOf(obtainStyledAttributes.getColor(R.styleable.Tooltip_backgroundTint, ColorMath.blendOver(ColorMath.withAlpha(resolveColor, 153), withAlpha))));
        setStrokeColor(ColorStateList.valueOf(ThemeColors.resolveColor(context, R.attr.colorSurface, TooltipDrawable.class.getCanonicalName())));
        padding = obtainStyledAttributes.getDimensionPixelSize(R.styleable.Tooltip_android_padding, 0);
        minWidth = obtainStyledAttributes.getDimensionPixelSize(R.styleable.Tooltip_android_minWidth, 0);
        minHeight = obtainStyledAttributes.getDimensionPixelSize(R.styleable.Tooltip_android_minHeight, 0);
        layoutMargin = obtainStyledAttributes.getDimensionPixelSize(R.styleable.Tooltip_android_layout_margin, 0);
        // Recycled only after the last attribute read.
        obtainStyledAttributes.recycle();
    }

    public static void notifyAnchorChanged(TooltipDrawable tooltipDrawable, View view) {
        tooltipDrawable.updateAnchor(view);
    }

    /**
     * Only the x coordinate is kept. anchorRect receives the window's visible display frame, which
     * getHorizontalShift uses as the limits the bubble must stay within.
     */
    public final void updateAnchor(@NonNull View view) {
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        anchorX = iArr[0];
        view.getWindowVisibleDisplayFrame(anchorRect);
    }

    @NonNull
    public final EdgeTreatment createArrowEdgeTreatment() {
        // The arrow moves opposite to the body's shift and is clamped to ±(width − √2·arrowSize)/2
        // so it stays on the edge. For width 200 and arrowSize 20 the limit is about 85.86: a
        // shift of -36 gives offset 36, while a shift of 120 is clamped to -85.86.
        float horizontalShift = -getHorizontalShift();
        double width = (double) getBounds().width();
        double d = (double) arrowSize;
        float sqrt = (float) (width - (Math.sqrt(2.0d) * d)) / 2.0f;
        return new OffsetEdgeTreatment(new CornerSize((float) arrowSize), Math.min(Math.max(horizontalShift, -sqrt), sqrt));
    }

    public void detachFromView(@Nullable View view) {
        if (view != null) {
            view.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    public final void drawText(@NonNull Canvas canvas) {
        if (text != null) {
            int textCenterY = (int) getTextCenterY(getBounds());
            // Paint state, color and the textAlpha-derived alpha (0..1 mapped to 0..255) are
            // refreshed only when a text appearance is set; otherwise the paint keeps its previous
            // values.
            if (textHelper.getTextAppearance() != null) {
                textHelper.getTextPaint().drawableState = getState();
                textHelper.updateTextPaintDrawState(context);
                textHelper.getTextPaint().setAlpha((int) (textAlpha * 255.0f));
            }
            canvas.drawText(text, 0, text.length(), (float) getBounds().centerX(), (float) textCenterY, textHelper.getTextPaint());
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Padding is not added here, only the text size or minHeight, whichever is larger.
        return (int) Math.max(textHelper.getTextPaint().getTextSize(), (float) minHeight);
    }

    @Override
    public int getIntrinsicWidth() {
        // For text width 100 and padding 8 this is 116, raised to 120 when minWidth is 120.
        float f = getTextWidth() + ((float) (padding * 2));
        return (int) Math.max(f, (float) minWidth);
    }

    public int getLayoutMargin() {
        return layoutMargin;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    @Nullable
    public CharSequence getText() {
        return text;
    }

    @Nullable
    public TextAppearance getTextAppearance() {
        return textHelper.getTextAppearance();
    }

    public int getTextPadding() {
        return padding;
    }

    /**
     * The setters below only invalidate; the arrow offset is recomputed only in onBoundsChange and
     * loadAttributes.
     */
    public void setLayoutMargin(@Dimension int i) {
        layoutMargin = i;
        invalidateSelf();
    }

    public void setMinHeight(@Dimension int i) {
        minHeight = i;
        invalidateSelf();
    }

    public void setMinWidth(@Dimension int i) {
        minWidth = i;
        invalidateSelf();
    }

    /**
     * Reads the anchor immediately, then relies on the listener; pair each call with
     * detachFromView on the same view.
     */
    public void attachToView(@Nullable View view) {
        if (view != null) {
            updateAnchor(view);
            view.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * f runs from 0 to 1 and sets both scale axes. Text alpha follows an eased curve of f rather
     * than f itself.
     */
    public void setScale(@FloatRange(from = 0.0d, to = 1.0d) float f) {
        pivotYFraction = 1.2f;
        scaleX = f;
        scaleY = f;
        textAlpha = Easings.interpolate(0.0f, 1.0f, 0.19f, 1.0f, f);
        invalidateSelf();
    }

    public void setText(@Nullable CharSequence charSequence) {
        // TextUtils.equals treats two nulls as equal, so setting the same text skips the width
        // re-measure and the redraw.
        if (!TextUtils.equals(this.text, charSequence)) {
            text = charSequence;
            textHelper.setTextWidthDirty(true);
            invalidateSelf();
        }
    }

    public void setTextAppearance(@Nullable TextAppearance textAppearance) {
        textHelper.setTextAppearance(textAppearance, context);
    }

    public void setTextAppearanceResource(@StyleRes int i) {
        setTextAppearance(new TextAppearance(context, i));
    }

    public void setTextPadding(@Dimension int i) {
        padding = i;
        invalidateSelf();
    }

    public void setTextResource(@StringRes int i) {
        setText(context.getResources().getString(i));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        // The scale pivot is the horizontal center at pivotYFraction of the height. The body then
        // shifts sideways and moves up by √2·arrowSize − arrowSize, which is about 8.28px when
        // arrowSize is 20. save and restore keep these transforms off the caller's canvas.
        float horizontalShift = getHorizontalShift();
        double d = (double) arrowSize;
        float sqrt = (float) (-(Math.sqrt(2.0d) * d - ((double) arrowSize)));
        float f = scaleX;
        canvas.scale(f, scaleY, ((float) getBounds().left) + (((float) getBounds().width()) * 0.5f), ((float) getBounds().top) + (((float) getBounds().height()) * pivotYFraction));
        canvas.translate(horizontalShift, sqrt);
        super.draw(canvas);
        // The text is drawn after the shape, under the same transform, so it scales and shifts
        // with the bubble.
        drawText(canvas);
        canvas.restore();
    }

    @Override
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // The arrow clamp depends on the width, and the shift depends on the bounds, so both are
        // recomputed here.
        ShapeModel.Builder builder = getShapeAppearanceModel().toBuilder();
        builder.edgeTreatment = createArrowEdgeTreatment();
        setShapeAppearanceModel(new ShapeModel(builder));
    }

    @Override
    public boolean onStateChange(int[] iArr) {
        return super.onStateChange(iArr);
    }

    @Override
    public void onTextSizeChange() {
        invalidateSelf();
    }

    @NonNull
    public static TooltipDrawable createDefault(@NonNull Context context) {
        return createWithStyles(context, null, DEFAULT_STYLE_ATTR, DEFAULT_STYLE_RES);
    }

    @NonNull
    public static TooltipDrawable createWithAttrs(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        return createWithStyles(context, attributeSet, DEFAULT_STYLE_ATTR, DEFAULT_STYLE_RES);
    }

    @NonNull
    public static TooltipDrawable createWithStyles(@NonNull Context context, @Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        TooltipDrawable tooltipDrawable = new TooltipDrawable(context, attributeSet, defStyleAttr, defStyleRes);
        tooltipDrawable.loadAttributes(attributeSet, defStyleAttr, defStyleRes);
        return tooltipDrawable;
    }
}
