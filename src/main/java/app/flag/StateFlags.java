/*
 * Two int state constants: on is 1 and off is -1.
 */
package app.flag;

public class StateFlags {
    public static final int STATE_ON = 1;
    // 状态 Off
    public static final int STATE_OFF = -1;
}
