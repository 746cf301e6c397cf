package com.garberex.appcompat.slideview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import resources.R;

/**
 * One swipe menu entry: a label or an icon, a background drawable and a width in pixels. Setters
 * only store values, so whatever displays the item must read them again.
 */
public class SlideMenuItem {

    /**
     * Every constructor replaces this with the coui_slideview_menuitem_width dimension in pixels,
     * so 54 is never kept.
     */
    public int menuItemWidth = 54;

    public CharSequence text;

    public Drawable background;

    public Drawable icon;

    public Context context;

    /**
     * Delete, Copy, Rename
     */
    public int[] backgroundResIds = {
            R.drawable.coui_slide_delete_background, R.drawable.coui_slide_copy_background,
            R.drawable.coui_slide_rename_background};

    /**
     * Creates an item with a label and the copy background.
     *
     * @param context    context
     * @param labelResId labelResId
     */
    public SlideMenuItem(Context context, int labelResId) {
        this(context, labelResId, R.drawable.coui_slide_copy_background);
    }

    /**
     * Creates an item with a label and the copy background.
     *
     * @param context context
     * @param label   label
     */
    public SlideMenuItem(Context context, CharSequence label) {
        this(context, label, R.drawable.coui_slide_copy_background);
    }

    /**
     * Creates an item with an icon, the copy background and no text.
     *
     * @param context context
     * @param icon    icon
     */
    public SlideMenuItem(Context context, Drawable icon) {
        this.context = context;
        this.icon = icon;
        this.background = context.getResources()
                .getDrawable(R.drawable.coui_slide_copy_background);
        // The icon form leaves text null, so anything drawing the item must cope with a missing
        // label.
        this.text = null;
        menuItemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.coui_slideview_menuitem_width);
    }

    /**
     * Creates an item with a label and a background.
     *
     * @param context    context
     * @param labelResId labelResId
     * @param background background
     */
    public SlideMenuItem(Context context, int labelResId, int background) {
        // getString drops any styled spans in the label resource; setTextRes keeps them through
        // getText.
        this(context, context.getResources().getString(labelResId), context.getResources().getDrawable(background));
    }

    /**
     * Creates an item with a label and a background.
     *
     * @param context    context
     * @param labelResId labelResId
     * @param background background
     */
    public SlideMenuItem(Context context, int labelResId, Drawable background) {
        this(context, context.getResources().getString(labelResId), background);
    }

    /**
     * Creates an item with a label and a background.
     *
     * @param context    context
     * @param label      label
     * @param background background
     */
    public SlideMenuItem(Context context, CharSequence label, int background) {
        this(context, label, context.getResources().getDrawable(background));
    }

    /**
     * Creates an item with a label and a background.
     *
     * @param context    context
     * @param label      label
     * @param background background
     */
    public SlideMenuItem(Context context, CharSequence label, Drawable background) {
        this.context = context;
        this.background = background;
        this.text = label;
        menuItemWidth = context.getResources().getDimensionPixelSize(R.dimen.coui_slideview_menuitem_width);
    }

    /**
     * Gets background.
     *
     * @return the background
     */
    public Drawable getBackground() {
        return background;
    }

    /**
     * Gets icon.
     *
     * @return the icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Gets text.
     *
     * @return the text
     */
    public CharSequence getText() {
        return text;
    }

    /**
     * Gets width.
     *
     * @return the width
     */
    public int getWidth() {
        return menuItemWidth;
    }

    /**
     * Sets background.
     *
     * @param backgroundResId the background res id
     */
    public void setBackgroundRes(int backgroundResId) {
        setBackground(context.getResources().getDrawable(backgroundResId));
    }

    /**
     * Sets background.
     *
     * @param background the background
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Sets background by index.
     *
     * @param idx the idx
     */
    public void setBackgroundByIndex(int idx) {
        // idx must be 0, 1 or 2, in the array order delete, copy, rename; any other value throws
        // ArrayIndexOutOfBoundsException.
        setBackground(context.getResources().getDrawable(backgroundResIds[idx]));
    }

    /**
     * Does nothing.
     *
     * @param text the text
     */
    public void setLabel(String text) {
    }

    /**
     * Sets icon.
     *
     * @param resId the res id
     */
    public void setIconRes(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    /**
     * Sets icon.
     *
     * @param icon the icon
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Sets text.
     *
     * @param resId the res id
     */
    public void setTextRes(int resId) {
        // getText keeps styled spans, unlike the constructors, which load the label with
        // getString.
        setText(context.getText(resId));
    }

    /**
     * Sets text.
     *
     * @param text the text
     */
    public void setText(CharSequence text) {

        this.text = text;
    }

    /**
     * Sets width.
     *
     * @param menuItemWidthVal the width
     */
    public void setWidth(int menuItemWidthVal) {
        this.menuItemWidth = menuItemWidthVal;
    }

}
