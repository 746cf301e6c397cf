/*
 * Builds ColorStateList objects from fixed state-to-color tables whose rows are ordered, ending in
 * an empty catch-all state set.
 */
package ui.colorstate;

import android.content.res.ColorStateList;

/**
 * 提供了两种ColorStateList的构造方法，用于减少创建代码时编写的重复代码，并且多种状态的出现顺序给出了一个默认建议。
 */
public class ColorStateFactory {
    /**
     * An empty state set matches any view state, so it must be the last row or the rows after it
     * could never match.
     */
    public static final int[] EMPTY_STATE = new int[0];

    /**
     * 视图禁用时应用的颜色，以及视图处于其他状态或没有指定状态时应用的颜色。
     * 返回一个新的 ColorStateList 对象。
     */
    public static ColorStateList buildTwoStateColorList(int stateEnabledColor, int stateDisabledColor) {
        // A disabled view matches the first row and gets stateDisabledColor; any enabled view
        // falls through to the empty row and gets stateEnabledColor.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                EMPTY_STATE,
        };
        int[] colorArray = new int[]{
                stateDisabledColor,
                stateEnabledColor
        };
        return new ColorStateList(states, colorArray);
    }

    /**
     * 根据不同的颜色和状态来获得一个 ColorStateList 实例。
     */
    public static ColorStateList buildFourStateColorList(int stateIdle, int stateDisabledColor,
                                                         int stateSelectedColor, int statePressedColor) {
        // Rows are tried in order: an enabled view that is both selected and pressed matches the
        // selected row first, so selected wins over pressed.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                EMPTY_STATE,
        };

        int[] colorArray = new int[]{
                stateDisabledColor,
                stateSelectedColor,
                statePressedColor,
                stateIdle
        };
        return new ColorStateList(states, colorArray);
    }
}
