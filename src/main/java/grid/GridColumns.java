/*
 * Derives grid column counts and item widths for a screen. getColumnCount maps the configuration's
 * screenWidthDp to 4, 8 or 12 columns. computeItemWidth splits a pixel width into that many
 * columns, after subtracting side margins and column gaps read from dimension resources, and then
 * adds back the gaps the item spans.
 */
package grid;

import android.content.Context;

/**
 * 布局栅格相关常量定义
 */
@Deprecated
public class GridColumns {
    /**
     * 表示最小列数
     */
    public static final int MIN_COLUMNS = 1;
    /**
     * grid类型，用于计算每列宽度
     */
    public static final int GRID_TYPE_SINGLE = 1;
    /**
     * Type 2 selects the card margin resource in computeItemWidth, and types 1 and 2 both add the
     * side margins back onto the item width.
     */
    public static final int GRID_TYPE_DOUBLE = 2;
    
    /**
     * Breakpoints are in dp and are compared against screenWidthDp.
     */
    public static final int BREAKPOINT_SMALL = 480;
    public static final int BREAKPOINT_MEDIUM = 600;
    public static final int BREAKPOINT_LARGE = 840;
    
    // 小屏幕设备用4列
    public static final int COLUMNS_SMALL = 4;
    // 中屏幕设备用8列
    public static final int COLUMNS_MEDIUM = 8;
    // 大屏幕设备用12列
    public static final int COLUMNS_LARGE = 12;
    
    
    /**
     * 计算一个Item所占用的宽度
     */
    @Deprecated
    public static float computeItemWidth(float totalWidth, int needOccupy, int columnCount, int type, Context context) {
        // An out-of-range span, including any call where columnCount is zero or less, skips the
        // math and returns totalWidth, so the division below never sees zero columns.
        if (needOccupy > 0 && needOccupy <= columnCount) {
            boolean isCard = type == 1 || type == 2 ? true : false;
            // 栅格两边所占的内边距
            int gridMarginTotal = 0;
            if (type == 2) {
                gridMarginTotal = 2 * context.getResources().getDimensionPixelOffset(res.ResourceHolder.DimenResources.grid_guide_column_card_margin_start);
            } else {
                gridMarginTotal = 2 * context.getResources().getDimensionPixelOffset(res.ResourceHolder.DimenResources.grid_guide_column_default_margin_start);
            }
            
            // 每一栅格的宽度，减去两侧内边距与栅格间距
            float colWidth =
                    (totalWidth
                            - gridMarginTotal
                            - (columnCount - 1) * context.getResources().getDimensionPixelOffset(res.ResourceHolder.DimenResources.grid_guide_column_gap))
                            / (float)columnCount;
            // 加上所跨的栅格间距，卡片类型再加上两侧内边距
            float actualWidth = colWidth * needOccupy
                    + context.getResources().getDimensionPixelOffset(res.ResourceHolder.DimenResources.grid_guide_column_gap) * Math.max(needOccupy - 1, 0)
                    + (isCard ? gridMarginTotal : 0);
            // With totalWidth 1000, 4 columns, span 2, margins totalling 48 and a gap of 16,
            // colWidth is (1000 - 48 - 48) / 4 = 226, and a non-card item gets 226 * 2 + 16 = 468.
            return actualWidth;
        }
        return totalWidth;
    }
    
    
    @Deprecated
    public static int getColumnCount(Context context) {
        int screenWidth = context.getResources().getConfiguration().screenWidthDp;
        // For example, 700dp is below 840 and gets 8 columns.
        if (screenWidth < BREAKPOINT_MEDIUM) {
            return COLUMNS_SMALL;
        } else if (screenWidth < BREAKPOINT_LARGE) {
            return COLUMNS_MEDIUM;
        } else if (screenWidth >= BREAKPOINT_LARGE) {
            return COLUMNS_LARGE;
        }
        return COLUMNS_SMALL;
    }
}
