/*
 * Names eight integer action codes, seven running from -1 to -7 and one equal to 1, offered both
 * as static constants and through getters on a shared INSTANCE.
 */
package app.codes;

import androidx.annotation.NonNull;

public final class ActionCodes {
    @NonNull
    public static final ActionCodes INSTANCE = new ActionCodes();
    /**
     * These are compile-time constants, so code that reads the fields directly has the numbers
     * inlined and must be recompiled if a value changes, while the getters read them at run time.
     */
    public static final int ACTION_NEG_ONE = -1;
    public static final int ACTION_NEG_THREE = -3;
    public static final int ACTION_NEG_FOUR = -4;
    public static final int ACTION_NEG_TWO = -2;
    public static final int ACTION_NEG_SIX = -6;
    public static final int ACTION_ONE = 1;
    public static final int ACTION_NEG_SEVEN = -7;
    public static final int ACTION_NEG_FIVE = -5;

    public ActionCodes() {
    }

    public final int getACTION_NEG_ONE() {
        return ACTION_NEG_ONE;
    }

    public final int getACTION_NEG_THREE() {
        return ACTION_NEG_THREE;
    }

    public final int getACTION_NEG_FOUR() {
        return ACTION_NEG_FOUR;
    }

    public final int getACTION_NEG_TWO() {
        return ACTION_NEG_TWO;
    }

    public final int getACTION_NEG_SIX() {
        return ACTION_NEG_SIX;
    }

    public final int getACTION_ONE() {
        return ACTION_ONE;
    }

    public final int getACTION_NEG_SEVEN() {
        return ACTION_NEG_SEVEN;
    }

    public final int getACTION_NEG_FIVE() {
        return ACTION_NEG_FIVE;
    }
}
