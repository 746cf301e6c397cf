/*
 * Groups fixed strings and numbers in nested holder classes: Chinese prompt texts, format
 * templates that each take one %d value (a dp height or a count of clickable areas), three
 * style-type codes with their labels, and two integer limits.
 */
package com.heytap.mcs.addition.assistant.snapshot;

/**
 * ================================
 *  文本常量集中管理
 * ================================
 */
public class SnapshotConstants {
    /**
     * 提示文本集中管理
     */
    public static class MessageTexts {

        /** 不符合设计规范提示 */
        public static final String NON_COMPLIANT_TEXT = "不符合设计规范";

        /** 自定义高度文本 */
        public static final String CUSTOM_HEIGHT_TEXT = "自定义高度";

        /** 可点击数量文本 */
        public static final String CLICKABLE_COUNT_TEXT = "可点击数量";
    }
    /**
     * 模板区域文本集中管理
     */
    public static class TemplateTexts {

        /** 自定义区域文本模板（dp） */
        public static final String CUSTOM_AREA_TEXT = "自定义区域 %d dp";

        /** 可点击数量文本模板 */
        public static final String CLICKABLE_AREA_TEXT = "%d 个可点击区域";

        /** 空文本占位 */
        public static final String EMPTY_TEXT = "";
    }


    /**
     * ================================
     *  样式类型（3种：全自定义，半自定义，系统默认）之常量
     * ================================
     */
    public static class StyleType {
        /**
         *  通过type值寻找到对应的type描述
         * @param type 样式类型
         * @return 类型描述
         */
        public static String getLabel(int type) {
            // The case labels must be compile-time constants, which the static final int fields
            // initialised with literals below satisfy.
            switch (type) {
                case typeOne:
                    return labelOne;
                case typeTwo:
                    return labelTwo;
                case  typeThree:
                    return labelThree;
            }
            // Any code other than 1, 2 or 3, for example 0 or 4, falls through to the empty string
            // rather than null.
            return "";
        }

        /** 类型一：全自定义 */
        public static final int typeOne = 1;
        /** 类型二：半自定义 */
        public static final int typeTwo = 2;
        /** 类型三：系统默认 */
        public static final int typeThree = 3;
        /** 类型一：全自定义 */
        public static final String labelOne = "全自定义";
        /** 类型二：半自定义 */
        public static final String labelTwo = "半自定义";
        /** 类型三：系统默认 */
        public static final String labelThree = "系统默认";
    }

    /**
     * These are compile-time constants, so other classes that use them compile the values in and
     * must be rebuilt if the values change.
     */
    public static class LimitConstants {

        public static final int firstLimit = 80;
        public static final int secondLimit = 5;
    }
}
