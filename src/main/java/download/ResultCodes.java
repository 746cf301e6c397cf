/*
 * Holds integer result codes as public constants: one named OK with value 200, and negative values
 * named only by their own numbers.
 */
package download;

public class ResultCodes {
    public static final int CODE_OK = 200;

    /**
     * The constant names restate their values, so a code's number is all its name conveys.
     */
    public static final int CODE_NEG_100 = -100;
    public static final int CODE_NEG_101 = -101;
    public static final int CODE_NEG_102 = -102;
    public static final int CODE_NEG_103 = -103;
    public static final int CODE_NEG_104 = -104;
    public static final int CODE_NEG_105 = -105;
    public static final int CODE_NEG_106 = -106;
    public static final int CODE_NEG_107 = -107;
    public static final int CODE_NEG_108 = -108;
    public static final int CODE_NEG_109 = -109;
    public static final int CODE_NEG_200 = -200;
    public static final int CODE_NEG_201 = -201;
    public static final int CODE_NEG_202 = -202;
    public static final int CODE_NEG_203 = -203;
    public static final int CODE_NEG_11000 = -11000;
}
