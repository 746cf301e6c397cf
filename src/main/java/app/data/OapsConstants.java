/*
 * Holds two Base64-encoded string constants and six integer codes, 1607 through 1612, for use
 * elsewhere in the package.
 */
package app.data;

/**
 * 常量定义类
 */
public class OapsConstants {

    public static final String ENCODED_PRIMARY = "Y29tLm9wcG8ubWFpbi5BQ1RJT05fTEFVTkNI";

    public static final String ENCODED_SECONDARY = "b3Bwby9sYXVuY2g=";

    public static final int CODE_1607 = 1607;

    public static final int CODE_1608 = 1608;

    public static final int CODE_1609 = 1609;

    public static final int CODE_1610 = 1610;

    public static final int CODE_1611 = 1611;

    public static final int CODE_1612 = 1612;

}
