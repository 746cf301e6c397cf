/*
 * Adapts one button's size, padding and text size to whether its label fits on one line or needs
 * two. The constructor configures the button, registers this object for its size and text
 * callbacks, installs a style-specific list of layout items keyed by line count, and picks an
 * initial line mode. Text changes compare the measured label width with a width budget and switch
 * between the one-line and two-line items. Size changes redo that check and, on large screens, may
 * rebuild the items. Configuration changes rebuild the items on a posted task, and release
 * detaches the listeners and drops the button.
 */
package app.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import app.listener.LayoutChangeListener;
import app.listener.NotificationPermissionConfigRunnable;
import app.ui.EventBuilderFactory;
import app.ui.LayoutItem;
import app.ui.PaddingAdjuster;
import app.ui.SizeAdjuster;
import app.ui.TextSizeAdjuster;

import display.CategoryCache;

import com.garberex.appcompat.button.COUIButton;

import androidx.annotation.NonNull;

import grid.GridUtils;

import app.util.FontScaleUtils;

import res.ResourceHolder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout items are installed with setLayoutItems and selected with switchConfig, both inherited
 * from EventBuilderFactory. The same instance is registered as the button's size and text
 * listener, so every callback lands in this class.
 */
public class ButtonLayoutHelper extends EventBuilderFactory implements LayoutChangeListener, NotificationPermissionConfigRunnable {

    public static final int LINES_ONE = 1;
    public static final int LINES_TWO = 2;
    /**
     * Equal to LINES_TWO. It caps the button's line count and is also passed as the scale value of
     * most text size items.
     */
    public static final int LINES_MAX = 2;

    public COUIButton button;
    /**
     * Line mode last chosen by updateLargeMode or updateLayoutForWidth. It starts at 0, so the
     * first comparison against a real line count always differs.
     */
    public int lineMode = 0;
    public int buttonStyle = 0;
    /**
     * Read once in the constructor and not refreshed on configuration changes. updateTextLayout
     * subtracts it twice from the measured width.
     */
    public int horizontalPadding = 0;

    /**
     * Posted by updateLayoutForWidth and cancelled in release. The null check makes it do nothing
     * if it runs once the button has been dropped.
     */
    public Runnable relayoutTask = new Runnable() {
        @Override
        public void run() {
            if (button != null) {
                button.requestLayout();
            }
        }
    };

    public ButtonLayoutHelper(@NonNull COUIButton button, int buttonStyle) {
        if (button != null) {
            this.button = button;
        } else {
            // A null button fails fast here because every later method dereferences the field.
            throw new IllegalArgumentException(getClass().getSimpleName() + ": parameter is null!");
        }

        this.button.setDrawableRadius(-1);
        this.button.setIncludeFontPadding(false);
        this.buttonStyle = buttonStyle;
        // Listeners are attached before applyLayoutItems, whose final setText call runs while this
        // object already receives text and size callbacks.
        this.button.setOnSizeChangeListener(this);
        this.button.setOnTextChangeListener(this);
        this.button.setSingleLine(false);
        this.button.setMaxLines(LINES_MAX);
        this.horizontalPadding = this.button.getContext().getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_single_btn_padding_horizontal);
        // Items must exist before updateTextLayout calls switchConfig, which selects among them by
        // line count.
        applyLayoutItems();
        updateTextLayout();
        updateMaxWidth();
    }

    /**
     * Chooses one or two lines from the label's pixel width against the button's width budget
     * minus horizontal padding on both sides. Example: with a 300 px budget and 24 px padding the
     * limit is 252, so a 260 px label switches to two lines.
     */
    public final void updateLargeMode(COUIButton button, float width) {
        int maxWidth = button.getContext().getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_larger_btn_width);
        Context context = button.getContext();
        DisplayMetrics metrics = button.getContext().getResources().getDisplayMetrics();
        if (GridUtils.isLargeScreen(context, metrics.widthPixels)) {
            int singleColumnWidth = button.getContext().getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_single_larger_btn_width);
            // On large screens the budget follows the measured width but is clamped between the
            // normal and single-column widths. For example, min(max(300, 400), 360) gives 360.
            maxWidth = Math.min(Math.max(maxWidth, button.getMeasuredWidth()), singleColumnWidth);
        }
        if (width > maxWidth - button.getContext().getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal) * 2) {
            switchConfig(LINES_TWO);
            lineMode = LINES_TWO;
        } else {
            switchConfig(LINES_ONE);
            lineMode = LINES_ONE;
        }
    }

    /**
     * Same threshold test as updateLargeMode, but against the fixed medium width, with no
     * large-screen adjustment. It leaves lineMode unchanged.
     */
    public final void updateMediumMode(COUIButton button, float width) {
        int maxWidth = button.getContext().getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_medium_btn_width);
        if (width > maxWidth - button.getContext().getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal) * 2) {
            switchConfig(LINES_TWO);
        } else {
            switchConfig(LINES_ONE);
        }
    }

    public final void scheduleLineCheck() {
        if (buttonStyle == ButtonStyle.STYLE_DOUBLE) {
            // Posting defers checkLines until the queued layout pass has run, so the line height
            // and maximum height it reads are current.
            button.post(this::checkLines);
        }
    }

    /**
     * Applies only to STYLE_DOUBLE. A null text is measured as the empty string, which keeps it on
     * one line.
     */
    public final void updateTextLayout() {
        if (buttonStyle == ButtonStyle.STYLE_DOUBLE) {
            String text = button.getText() == null ? "" : button.getText().toString();
            // Example: a 200 px measured width with 16 px padding leaves 168 px, so a 180 px label
            // takes the two-line branch and a 14 dp corner radius.
            if (button.getPaint().measureText(text) > button.getMeasuredWidth() - horizontalPadding * 2) {
                switchConfig(LINES_TWO);
                button.setDrawableRadius(dpToPx(button.getContext(), 14f));
            } else {
                switchConfig(LINES_ONE);
                button.setDrawableRadius(-1);
            }
            button.requestLayout();
        }
    }

    public void applyAnimType(COUIButton button) {
        if (buttonStyle == ButtonStyle.STYLE_FIVE) {
            button.setAnimType(0);
        }
    }

    @Override
    public void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight) {
        // Ignores callbacks where neither dimension changed, so repeated equal sizes do not
        // trigger relayout work.
        if (view != null && (width != oldWidth || height != oldHeight)) {
            updateTextLayout();
            applyAnimType(button);
            updateLayoutForWidth();
        }
    }

    /**
     * Non-button views are ignored. The label is measured with the button's own paint, so the
     * width reflects its current text size.
     */
    @Override
    public void onTextChanged(View view, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (view == null || !(view instanceof COUIButton)) {
            return;
        }
        COUIButton button = (COUIButton) view;
        float width = button.getPaint().measureText(button.getText().toString());
        // STYLE_DEFAULT, FIVE and SIX use the large budget, SINGLE uses the medium one, and DOUBLE
        // defers to checkLines. TRIPLE, QUAD and SEVEN do nothing here.
        if (buttonStyle == ButtonStyle.STYLE_DEFAULT || buttonStyle == ButtonStyle.STYLE_FIVE || buttonStyle == ButtonStyle.STYLE_SIX) {
            updateLargeMode(button, width);
        } else if (buttonStyle == ButtonStyle.STYLE_SINGLE) {
            updateMediumMode(button, width);
        } else if (buttonStyle == ButtonStyle.STYLE_DOUBLE) {
            scheduleLineCheck();
        }
    }

    @Override
    public View getView() {
        return button;
    }

    /**
     * Width limiting is turned on exactly when isAdaptiveWidth holds.
     */
    public final void updateMaxWidth() {
        if (isAdaptiveWidth()) {
            button.setNeedLimitMaxWidth(true);
        } else {
            button.setNeedLimitMaxWidth(false);
        }
    }

    // Height of two text lines plus vertical padding, without the extra line spacing
    public final int getTextBlockHeight(COUIButton btn) {
        if (btn == null) {
            return 0;
        }
        // Removes the extra spacing that the line-spacing multiplier adds. Example: a line height
        // of 40 with a multiplier of 1.25 gives 40 - 32 = 8.
        int lheight = (int) (btn.getLineHeight() - (btn.getLineHeight() / btn.getLineSpacingMultiplier()));
        // Continuing the example: 80 + 12 + 12 - 8 = 96 for 12 px top and bottom padding.
        int height = btn.getLineHeight() * 2 + btn.getPaddingTop() + btn.getPaddingBottom() - lheight;
        return height;
    }

    /**
     * Size items only, for STYLE_SIX. Both line counts share the width from getLargeButtonWidth.
     */
    public final List<LayoutItem> buildCompactItems(Context context) {
        List<LayoutItem> items = new ArrayList<>();
        int maxWidth = getLargeButtonWidth(context);
        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_ONE).setHeight(-2).setWidth(maxWidth).build());
        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_TWO).setHeight(-2).setWidth(maxWidth).build());
        return items;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The parent handles the new configuration first. The item rebuild is posted so it runs on
        // a later message, while the width limit is updated immediately.
        button.post(this::resetLayout);
        updateMaxWidth();
    }

    /**
     * Used by STYLE_QUAD and STYLE_SEVEN. Both line counts get identical size, padding and text
     * items, so switching lines changes nothing visible here.
     */
    public final List<LayoutItem> buildAdaptiveItems(Context context) {
        List<LayoutItem> items = new ArrayList<>();
        int maxLargeWidth = context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_larger_btn_width);
        if (buttonStyle == ButtonStyle.STYLE_QUAD) {
            // QUAD starts from the medium width instead of the larger width.
            maxLargeWidth = context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_medium_btn_width);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a large screen, SEVEN takes the window-aware width from getLargeButtonWidth and QUAD
        // uses -1.
        if (GridUtils.isLargeScreen(context, metrics.widthPixels)) {
            if (buttonStyle == ButtonStyle.STYLE_SEVEN) {
                maxLargeWidth = getLargeButtonWidth(context);
            } else {
                maxLargeWidth = -1;
            }
        }
        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_ONE).setHeight(-2).setWidth(maxLargeWidth).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_ONE)
                .setPaddingTop(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_desc_padding_vertical))
                .setPaddingBottom(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_desc_padding_vertical))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        // Type 4 is passed to the font-scale helper. The same dimension is used for both line
        // counts.
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_ONE)
                .setTextSize(scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_text_size), 4))
                .setScale(LINES_MAX)
                .build());

        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_TWO).setHeight(-2).setWidth(maxLargeWidth).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_TWO)
                .setPaddingTop(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_desc_padding_vertical))
                .setPaddingBottom(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_desc_padding_vertical))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_TWO)
                .setTextSize(scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_text_size), 4))
                .setScale(LINES_MAX)
                .build());
        return items;
    }

    /**
     * Returns the larger width on normal screens, and also on large screens when the button is
     * already null. Otherwise it returns the single-column width, or -1 when the window is
     * narrower than the threshold dimension.
     */
    public final int getLargeButtonWidth(Context context) {
        int maxWidth = context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_larger_btn_width);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (GridUtils.isLargeScreen(context, metrics.widthPixels)) {
            if (button == null) {
                return maxWidth;
            }
            maxWidth = context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_single_larger_btn_width);
            int scrennWidth = context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_single_larger_window_screen);
            int windoWidth = CategoryCache.getWindowWidth(context);
            if (windoWidth < scrennWidth) {
                maxWidth = -1;
            }
        }
        return maxWidth;
    }

    /**
     * For STYLE_DEFAULT and FIVE. Width is shared, but vertical padding halves from 12 dp to 6 dp
     * for two lines, which offsets the extra line of text.
     */
    public final List<LayoutItem> buildSpacedItems(Context context) {
        List<LayoutItem> items = new ArrayList<>();
        int maxWidth = getLargeButtonWidth(context);

        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_ONE).setHeight(-2).setWidth(maxWidth).build());
        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_TWO).setHeight(-2).setWidth(maxWidth).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_ONE)
                .setPaddingTop(dpToPx(context, 12f))
                .setPaddingBottom(dpToPx(context, 12f))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_TWO)
                .setPaddingTop(dpToPx(context, 6f))
                .setPaddingBottom(dpToPx(context, 6f))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_ONE)
                .setTextSize(scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_text_size), 4))
                .setScale(LINES_MAX)
                .build());
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_TWO)
                .setTextSize(scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_text_size), 4))
                .setScale(LINES_MAX)
                .build());
        return items;
    }

    @Override
    public void release() {
        super.release();
        if (this.button != null) {
            this.button.setOnTextChangeListener(null);
            this.button.setOnSizeChangeListener(null);
            // Drops any pending relayout so it cannot run against the detached button.
            this.button.removeCallbacks(relayoutTask);
            this.button = null;
        }
    }

    /**
     * For STYLE_SINGLE. The width is fixed to the medium width regardless of screen size, with 12
     * dp or 6 dp vertical padding by line count.
     */
    public final List<LayoutItem> buildMediumItems(Context context) {
        List<LayoutItem> items = new ArrayList<>();
        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_ONE).setHeight(-2).setWidth(context.getResources()
                .getDimensionPixelSize(ResourceHolder.DimenResources.coui_medium_btn_width)).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_ONE)
                .setPaddingTop(dpToPx(context, 12f))
                .setPaddingBottom(dpToPx(context, 12f))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_ONE)
                .setTextSize(scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_text_size), 4))
                .setScale(LINES_MAX)
                .build());

        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_TWO).setHeight(-2).setWidth(context.getResources()
                .getDimensionPixelSize(ResourceHolder.DimenResources.coui_medium_btn_width)).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_TWO)
                .setPaddingTop(dpToPx(context, 6f))
                .setPaddingBottom(dpToPx(context, 6f))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_TWO)
                .setTextSize(scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_text_size), 4))
                .setScale(LINES_MAX)
                .build());
        return items;
    }

    /**
     * Fallback used by applyLayoutItems for STYLE_TRIPLE and any unlisted style value.
     */
    public final List<LayoutItem> buildTallItems(Context context) {
        List<LayoutItem> items = new ArrayList<>();
        // One-line buttons get the fixed medium height, a width of 0 and weight 1. The weight
        // shares space with sibling buttons.
        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_ONE).setHeight(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_medium_btn_height)).setWidth(0)
                .setWeight(1f).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_ONE)
                .setPaddingTop(dpToPx(context, 11f))
                .setPaddingBottom(dpToPx(context, 11f))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        // A literal 16 with scale 1, so this style does not go through scaleTextSize and the
        // font-scale setting.
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_ONE).setTextSize(16).setScale(1f).build());

        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_TWO).setHeight(-2).setWidth(0).setWeight(1f).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_TWO)
                .setPaddingTop(dpToPx(context, 6f))
                .setPaddingBottom(dpToPx(context, 6f))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_padding_horizontal))
                .build());
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_TWO).setTextSize(16).setScale(1f).build());
        return items;
    }

    /**
     * For STYLE_DOUBLE. Horizontal padding differs by line count: the single-button value for one
     * line and the small value for two.
     */
    public final List<LayoutItem> buildSmallItems(Context context) {
        List<LayoutItem> items = new ArrayList<>();
        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_ONE).setHeight(-2).setWidth(-2).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_ONE)
                .setPaddingTop(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_btn_padding_victical))
                .setPaddingBottom(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_btn_padding_victical))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_single_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_single_btn_padding_horizontal))
                .build());
        // Type 2 is passed to the font-scale helper, unlike the 4 used by the larger styles.
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_ONE).setTextSize(
                scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_small_single_text_size), 2))
                .setScale(LINES_MAX)
                .build());

        items.add(new SizeAdjuster.SizeAdjusterBuilder(LINES_TWO).setHeight(-2).setWidth(-2).build());
        items.add(new PaddingAdjuster.PaddingAdjusterBuilder(LINES_TWO)
                .setPaddingTop(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_btn_padding_victical))
                .setPaddingBottom(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_btn_padding_victical))
                .setPaddingStart(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_btn_padding_horizontal))
                .setPaddingEnd(context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_small_btn_padding_horizontal))
                .build());
        items.add(new TextSizeAdjuster.TextSizeAdjusterBuilder(LINES_TWO).setTextSize(
                scaleTextSize(context, context.getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_btn_group_small_single_text_size), 2))
                .setScale(LINES_MAX)
                .build());
        return items;
    }

    /**
     * Maps the style to one item builder. Builders read resources from the button's current
     * context, so calling this again after a configuration change picks up new dimensions.
     */
    public final void applyLayoutItems() {
        if (button == null) {
            return;
        }
        if (buttonStyle == ButtonStyle.STYLE_DEFAULT ||
                buttonStyle == ButtonStyle.STYLE_FIVE) {
            setLayoutItems(buildSpacedItems(button.getContext()));
        } else if (buttonStyle == ButtonStyle.STYLE_SIX) {
            setLayoutItems(buildCompactItems(button.getContext()));
        } else if (buttonStyle == ButtonStyle.STYLE_SINGLE) {
            setLayoutItems(buildMediumItems(button.getContext()));
        } else if (buttonStyle == ButtonStyle.STYLE_DOUBLE) {
            setLayoutItems(buildSmallItems(button.getContext()));
        } else if (buttonStyle == ButtonStyle.STYLE_QUAD || buttonStyle == ButtonStyle.STYLE_SEVEN) {
            setLayoutItems(buildAdaptiveItems(button.getContext()));
            // Adaptive styles start in one-line mode, because onTextChanged never switches them.
            switchConfig(LINES_ONE);
        } else {
            setLayoutItems(buildTallItems(button.getContext()));
        }
        // Re-assigning the current text runs it back through the button, with this object
        // registered as its text listener.
        button.setText(button.getText());
    }

    /**
     * Calls the parent's release, not this class's override, so the listeners and the button
     * reference stay in place while the items are rebuilt.
     */
    public final void resetLayout() {
        super.release();
        applyLayoutItems();
    }

    public final void checkLines() {
        if (button == null) {
            return;
        }
        int textHeight = getTextBlockHeight(button);
        // A maximum height of 0 skips the limit entirely and falls through to the two-line
        // setting.
        if (textHeight > button.getMeasureMaxHeight() && button.getMeasureMaxHeight() != 0) {
            // Both branches keep multi-line mode and differ only in the line cap, 1 or 2.
            if (button.l()) {
                button.setSingleLine(false);
                button.setMaxLines(LINES_ONE);
            } else {
                button.setSingleLine(false);
                button.setMaxLines(LINES_TWO);
            }
        } else {
            button.setSingleLine(false);
            button.setMaxLines(LINES_TWO);
        }
        button.requestLayout();
    }

    /**
     * True only with a live button, a style other than DOUBLE or QUAD, and a large screen.
     */
    public final boolean isAdaptiveWidth() {
        if (button != null && buttonStyle != ButtonStyle.STYLE_DOUBLE && buttonStyle != ButtonStyle.STYLE_QUAD &&
                GridUtils.isLargeScreen(button.getContext(), button.getContext().getResources().getDisplayMetrics().widthPixels)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless isAdaptiveWidth holds, which also guarantees the button is non-null
     * below.
     */
    public final void updateLayoutForWidth() {
        if (!isAdaptiveWidth()) {
            return;
        }
        int customPortraitMaxWidth = button.getContext().getResources().getDimensionPixelSize(ResourceHolder.DimenResources.coui_single_larger_btn_width);
        int measuredWidth = button.getMeasuredWidth();
        if (measuredWidth >= customPortraitMaxWidth) {
            // Once the button reaches the single-column width, the parent's state is cleared and
            // the items are rebuilt.
            super.release();
            applyLayoutItems();
            // Removing before posting keeps at most one relayout queued, even across rapid size
            // changes.
            button.removeCallbacks(relayoutTask);
            button.post(relayoutTask);
        } else {
            // Below that width, the configuration follows the button's actual line count, and
            // lineMode avoids redundant switches.
            if (button.getLineCount() != lineMode) {
                switchConfig(button.getLineCount());
                lineMode = button.getLineCount();
            }
        }
    }

    /**
     * Source-only retention, so these are plain int constants at runtime, matched against
     * buttonStyle.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD})
    public @interface ButtonStyle {
        int STYLE_DEFAULT = 0;
        int STYLE_SINGLE = 1;
        int STYLE_DOUBLE = 2;
        int STYLE_TRIPLE = 3;
        int STYLE_QUAD = 4;
        int STYLE_FIVE = 5;
        int STYLE_SIX = 6;
        int STYLE_SEVEN = 7;
    }

    /**
     * Reads the current fontScale from the context's configuration and passes the base size, scale
     * and type to the helper.
     */
    public static float scaleTextSize(Context context, int dpSize, int type) {
        Configuration configuration = context.getResources().getConfiguration();
        float currentScale = configuration.fontScale;
        return FontScaleUtils.getScaledTextSize(dpSize, currentScale, type);
    }

    /**
     * Rounds to the nearest pixel. Example: 14 dp at density 2.75 is 38.5 px, which rounds to 39.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
