/*
 * Action menu strip that sizes itself to its visible children, lays them out vertically centred
 * with a fixed gap, and opens its own popup list from the overflow button. onMeasure runs before
 * onLayout and sets alignStart from the parent Toolbar's centred-title setting; onLayout then
 * packs children from the start edge, or, when the title is centred, packs them from the end edge
 * and pins child 0 to the start edge. addView styles each child as it arrives, and on the overflow
 * button it sets a click handler that rebuilds the popup from the menu's items on each tap. With
 * more than five visible children the layout falls back to the superclass.
 */
package color.support.v7.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.view.ViewCompat;

import com.calvofen.support.widget.popupwindow.ItemPopupWindow;
import com.calvofen.support.widget.popupwindow.PopupMenuItem;

import graphics.DrawableUtils;
import support.R;

import java.util.ArrayList;
import java.util.List;

public class ColorActionMenuViewV6 extends ActionMenuView {
    private static final String TAG = "ColorActionMenuView";
    /**
     * Focusable popup built once in the constructor and reused for every overflow tap; addView
     * dismisses it whenever a child is added.
     */
    public ItemPopupWindow overflowPopup;
    /**
     * Rebuilt from scratch on every overflow tap, so index i here matches index i in the menu item
     * list used to fill it.
     */
    private ArrayList popupItems;
    private static final String OVERFLOW_BUTTON_CLASS
            = "androidx.appcompat.widget.ActionMenuPresenter$OverflowMenuButton";
    /**
     * Kept in step with the superclass by initialize and getMenu; while it is null, onMeasure
     * defers to the superclass and the overflow popup is not refilled.
     */
    private MenuBuilder menu = null;
    /**
     * Scratch reference reused while filling the popup; it holds no state between taps.
     */
    private MenuItemImpl currentItem;

    private List<Class<?>> menuItemClasses = new ArrayList<>();

    //特殊处理确定、取消等按钮的文字与控件左右边距之间的margin
    private int textExtraPadding;
    //最大的inline菜单个数
    private static final int MAX_INLINE_ITEMS = 5;

    /** 标识actionBar是否从start开始对齐的 */
    private boolean alignStart = true;

    //按钮布局间的间隙
    private int itemSpacing;

    //actionbar各侧的padding
    private int menuViewPadding = 0;

    //overflow按钮的最小宽度
    private int minItemWidth;

    public ColorActionMenuViewV6(Context context) {
        this(context, null);
    }

    public ColorActionMenuViewV6(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuViewPadding = getResources().getDimensionPixelSize(R.dimen.color_actionbar_menuview_padding);
        minItemWidth = getResources().getDimensionPixelSize(R.dimen.color_action_menu_item_min_width);
        textExtraPadding = getResources().getDimensionPixelSize(R.dimen.color_action_menu_text_extra_padding);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.color_actionbar_menuitemview_item_spacing);
        overflowPopup = new ItemPopupWindow(context);
        overflowPopup.setFocusable(true);
        popupItems = new ArrayList();
    }

    @Override
    public void initialize(MenuBuilder menu) {
        // Stored before calling super so the field is set from the first measure pass on.
        this.menu = menu;
        super.initialize(menu);
    }

    @Override
    public Menu getMenu() {
        // Caches whatever menu the superclass returns, so later measure passes and popup taps see
        // the same instance.
        menu = (MenuBuilder) super.getMenu();
        return menu;
    }

    /**
     * 测量子view
     */
    private int measureChild(View child, int parentWidthMeasureSpec, int widthUsed,
                             int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        // A new child means the menu contents changed, so a popup that is still open would list
        // stale items.
        if(overflowPopup.isShowing()){
            overflowPopup.dismiss();
        }
        // Returning true consumes the long press so no further long-press handling runs, and the
        // line below turns off the haptic pulse that would go with it.
        child.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        child.setHapticFeedbackEnabled(false);

        // Every child, overflow button included, gets the same rounded menu background with the
        // configured corner radius.
        int radius = getResources().getDimensionPixelSize(R.dimen.color_toolbar_menu_bg_radius);
        child.setBackground(
                DrawableUtils.createRoundedDrawable(getContext(), R.drawable.color_toolbar_menu_bg,radius));

        // The overflow button is recognised by its class name rather than by a type check.
        if (child.getClass().getName().equals(OVERFLOW_BUTTON_CLASS)) {

            // Full height and a minimum width give the overflow button a touch target at least as
            // large as minItemWidth.
            params.height = LayoutParams.MATCH_PARENT;
            child.setMinimumWidth(minItemWidth);
            // Clears any touch listener set on the button, so the click listener below is the way
            // the popup opens.
            child.setOnTouchListener(null);

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared and refilled on each tap, so items added, removed or toggled since
                    // the last tap are reflected.
                    popupItems.clear();
                    if (menu != null) {
                        for (int i = 0; i < menu.C().size(); i++) {
                            currentItem = (MenuItemImpl) menu.C().get(i);
                            // Items with an icon become icon-plus-title entries and all others
                            // title-only entries, each carrying its enabled state.
                            if (currentItem.getIcon() != null) {
                                popupItems.add(i, new PopupMenuItem(
                                        currentItem.getIcon(),
                                        currentItem.getTitle().toString(),
                                        currentItem.isEnabled()));
                            } else {
                                popupItems.add(i, new PopupMenuItem(currentItem.getTitle().toString(), currentItem.isEnabled()));
                            }
                        }
                        overflowPopup.setItems(popupItems);
                        overflowPopup.setOnItemClickListener(
                                new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The clicked position indexes the same item list the
                                        // entries were built from, so the matching menu item is
                                        // performed before the popup closes.
                                        menu.performItemAction((MenuItem) menu.C().get(position), 0);
                                        overflowPopup.dismiss();
                                    }
                                }
                        );
                    }
                    // show is called even when menu is null, in which case the popup is not given
                    // a new item list.
                    overflowPopup.show(child);
                }

            });
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visible children are counted first because the fallback check and the edge pinning
        // further down both depend on this count.
        final int childCount = getChildCount();
        int displayedChildrenCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                displayedChildrenCount = displayedChildrenCount + 1;
            }
        }

        if (displayedChildrenCount > MAX_INLINE_ITEMS) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        final boolean isLayoutRtl = ViewUtils.isLayoutRtl(this);
        final int height = b - t;
        // Each child is centred vertically: top = y - h/2. For example, height 56 and child height
        // 40 give top 8.
        final int y = height / 2;


        if (alignStart) {// 当actionBar是从左向右布局的
            if (isLayoutRtl) {
                // RTL start alignment packs children from the right padding edge leftwards in
                // child order. Each step moves the edge by the width, both margins and
                // itemSpacing.
                int paddingRight = getWidth() - getPaddingRight();
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    int right = paddingRight - lp.rightMargin;
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    int top = y - h / 2;
                    child.layout(right - w, top, right, top + h);
                    paddingRight = right - (w + lp.leftMargin + itemSpacing);
                }
            } else {
                // LTR start alignment walks forward from the left padding edge. With zero padding
                // and margins, widths 40 and 60 and spacing 8, the children land at 0..40 and
                // 48..108.
                int paddingLeft = getPaddingLeft();
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    int left = paddingLeft + lp.leftMargin;
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    int top = y - h / 2;
                    child.layout(left, top, left + w, top + h);
                    paddingLeft = left + (w + lp.rightMargin + itemSpacing);
                }
            }
        } else {// 当actionBar是从右向左布局的
            //要考虑当居中显示时的情况
            boolean isFirst = true;
            if (isLayoutRtl) {
                int l2 = getPaddingLeft();
                // Children are walked from last to first, packing rightwards from the left padding
                // edge. Child 0 is pinned to the right edge when more than one child is visible.
                for (int i = childCount - 1; i >= 0; i--) {
                    final View child = getChildAt(i);
                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    l2 += lp.leftMargin;
                    //特殊处理确定、取消等按钮的文字与控件左右边距之间的margin
                    if (isFirst) {
                        isFirst = false;
                        if (child instanceof TextView) {
                            TextView tv = (TextView) child;
                            if (!TextUtils.isEmpty(tv.getText())) {
                                l2 += textExtraPadding;
                            }
                        }
                    }

                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    int top = y - h / 2;
                    // When child 0 is the only visible child, this branch is skipped and child 0
                    // is packed like the others.
                    if (i == 0 && displayedChildrenCount > 1) {
                        l2 = getWidth() - getPaddingRight() - lp.rightMargin - w;
                        if (child instanceof TextView) {
                            TextView tv = (TextView) child;
                            if (!TextUtils.isEmpty(tv.getText())) {
                                l2 -= menuViewPadding;
                            }
                        }
                        //将最后一个菜单项与右侧对齐
                        child.layout(l2, top, l2 + w, top + h);
                    } else {

                        child.layout(l2, top, l2 + w, top + h);
                        l2 += w + lp.rightMargin + itemSpacing;
                    }
                }
            } else {
                // Mirror of the RTL case: children walked from last to first pack leftwards from
                // the right padding edge, and child 0 is pinned to the left edge.
                int r2 = getWidth() - getPaddingRight();

                for (int i = childCount - 1; i >= 0; i--) {
                    final View child = getChildAt(i);
                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) child.getLayoutParams();

                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    r2 -= lp.rightMargin;
                    //特殊处理确定、取消等按钮的文字与控件左右边距之间的margin
                    if (isFirst) {
                        isFirst = false;
                        if (child instanceof TextView) {
                            TextView tv = (TextView) child;
                            if (!TextUtils.isEmpty(tv.getText())) {
                                r2 -= textExtraPadding;
                            }
                        }
                    }

                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    int top = y - h / 2;
                    if (i == 0 && displayedChildrenCount > 1) {
                        // l2 is local to this branch, so pinning child 0 leaves r2 untouched;
                        // child 0 is the last child visited in the loop.
                        int l2 = getPaddingLeft() + lp.leftMargin;

                        if (child instanceof TextView) {
                            TextView tv = (TextView) child;
                            if (!TextUtils.isEmpty(tv.getText())) {
                                l2 += menuViewPadding;
                            }
                        }
                        //将第一个菜单项与左侧对其
                        child.layout(l2, top, l2 + w, top + h);
                    } else {

                        child.layout(r2 - w, top, r2, top + h);
                        r2 -= w + lp.leftMargin + itemSpacing;
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (menu == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        //判断标题是否居中对齐了
        alignStart = true;
        if (getParent() instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) getParent();
            if (toolbar.getIsTitleCenterStyle()) {
                //标题在中间
                alignStart = false;
            }
        }

        //重置左右padding，由本控件自行控制
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        // Left and right padding were just set to zero, so every padding read from here on and in
        // onLayout returns zero on those sides.
        boolean isLayoutRtl = ViewCompat.U(this) == View.LAYOUT_DIRECTION_RTL;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int totalWidth = 0;
        // Passing the running total as widthUsed gives each later child only the remaining width.
        // GONE children are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Passing the running total as widthUsed gives each later child only the remaining
            // width; GONE children are skipped.
            totalWidth += measureChild(child, widthMeasureSpec, totalWidth, heightMeasureSpec, 0);
        }

        if (alignStart) {
            int index = -1;
            int count = 0;
            int childCount = getChildCount();

            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != View.GONE) {
                        count = count + 1;
                        index = i;
                    }
                }

                // The width is the children's total plus one gap between each visible pair. For
                // example, widths 40, 40 and 60 with spacing 8 give 140 + 2*8 = 156.
                widthSize = totalWidth + Math.max(count - 1, 0) * itemSpacing;

                if (index != -1) {//要测量最后一个元素
                    View v = getChildAt(index);
                    //如果有文字的话(比如确定、取消等按钮)，需要加上其边距offset
                    if (v instanceof TextView) {
                        TextView tv = (TextView) v;
                        if (!TextUtils.isEmpty(tv.getText())) {
                            widthSize = widthSize + textExtraPadding;
                        }
                    }
                }
            } else {
                // No children at all gives a width of zero. When alignStart is false, widthSize
                // keeps the size from the parent's spec instead.
                widthSize = 0;
            }
            if (isLayoutRtl) {
                //进行修正
                setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
            }
        }

        // The height always comes straight from the parent's spec, whatever the children measured.
        setMeasuredDimension(widthSize, heightSize);
    }
}
