/*
 * Groups integer status codes as public constants, each named after its own value, plus a shared
 * INSTANCE. The class holds no state, so both constructors do nothing.
 */
package app.status;

import androidx.annotation.NonNull;

public final class StatusCodes {
    /**
     * Codes fall into series by their leading digits (1000, 1001, 1002 and so on). The 1001 series
     * starts here at 10010007, and 10010001 to 10010006 are declared further down.
     */
    public static final int CODE_10010007 = 10010007;
    public static final int CODE_10010008 = 10010008;
    public static final int CODE_10010009 = 10010009;
    public static final int CODE_10010010 = 10010010;

    public static final int CODE_10020001 = 10020001;
    /**
     * Because the two constants are equal, using both as case labels in one switch fails to
     * compile as a duplicate case.
     */
    public static final int CODE_10020001_ALT = 10020001;//与 CODE_10020001 取值相同

    public static final int CODE_10020002 = 10020002;
    public static final int CODE_10020003 = 10020003;
    public static final int CODE_10020004 = 10020004;
    public static final int CODE_10020005 = 10020005;
    public static final int CODE_10020006 = 10020006;
    public static final int CODE_10020007 = 10020007;

    public static final int CODE_10030000 = 10030000;
    public static final int CODE_10030001 = 10030001;
    public static final int CODE_10030002 = 10030002;
    public static final int CODE_10030003 = 10030003;
    public static final int CODE_10030004 = 10030004;
    public static final int CODE_10030005 = 10030005;
    public static final int CODE_10030006 = 10030006;
    public static final int CODE_10030007 = 10030007;
    public static final int CODE_10030008 = 10030008;
    public static final int CODE_10030009 = 10030009;
    public static final int CODE_10030010 = 10030010;

    public static final int CODE_10040001 = 10040001;

    public static final int CODE_10050001 = 10050001;
    public static final int CODE_10050002 = 10050002;

    public static final int CODE_10060001 = 10060001;

    /**
     * -1 is the only negative constant here and lies outside every numbered series.
     */
    public static final int INVALID_CODE = -1;
    public static final int CODE_1006002 = 1006002;

    /**
     * The 1000 series runs from 10000001 to 10000018 and is interleaved with entries from other
     * series.
     */
    public static final int CODE_10000001 = 10000001;

    public static final int CODE_1006003 = 1006003;
    public static final int CODE_10000002 = 10000002;

    public static final int CODE_10070001 = 10070001;
    public static final int CODE_10000003 = 10000003;

    public static final int CODE_10080001 = 10080001;
    public static final int CODE_10000004 = 10000004;
    public static final int CODE_10080002 = 10080002;
    public static final int CODE_10000005 = 10000005;

    public static final int CODE_10000006 = 10000006;

    public static final int CODE_10000007 = 10000007;

    public static final int CODE_10000008 = 10000008;

    public static final int CODE_10000009 = 10000009;

    public static final int CODE_10000010 = 10000010;

    public static final int CODE_10000011 = 10000011;

    public static final int CODE_10000012 = 10000012;

    public static final int CODE_10000013 = 10000013;

    public static final int CODE_10000014 = 10000014;

    public static final int CODE_10000015 = 10000015;

    public static final int CODE_10000016 = 10000016;

    public static final int CODE_10000017 = 10000017;

    public static final int CODE_10000018 = 10000018;

    public static final int CODE_10010001 = 10010001;

    public static final int CODE_10010002 = 10010002;

    public static final int CODE_10010003 = 10010003;

    public static final int CODE_10010004 = 10010004;

    public static final int CODE_10010005 = 10010005;

    public static final int CODE_10010006 = 10010006;

    /**
     * INSTANCE carries no data, since every code is a static field read directly.
     */
    @NonNull
    public static final StatusCodes INSTANCE = new StatusCodes();

    public StatusCodes() {
    }

    /**
     * The int argument is ignored.
     */
    public StatusCodes(int i) {
    }
}
