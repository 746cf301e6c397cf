/*
 * Names six negative error status codes between -100 and -107 and a success code of 200, offered
 * as static constants and through getters on a shared INSTANCE.
 */
package app.codes;

import androidx.annotation.NonNull;

public final class StatusCodes {
    @NonNull
    public static final StatusCodes INSTANCE = new StatusCodes();
    public static final int CODE_ERROR_A = -100;
    public static final int CODE_ERROR_B = -101;
    public static final int CODE_ERROR_C = -102;
    public static final int CODE_ERROR_D = -104;
    public static final int CODE_ERROR_E = -106;
    public static final int CODE_ERROR_F = -107;
    public static final int CODE_OK = 200;

    public StatusCodes() {
    }

    /**
     * Every getter returns its static field unchanged, so callers using INSTANCE and callers
     * reading the fields directly see identical numbers; getCODE_OK() gives 200.
     */
    public final int getCODE_ERROR_A() {
        return CODE_ERROR_A;
    }

    public final int getCODE_ERROR_B() {
        return CODE_ERROR_B;
    }

    public final int getCODE_ERROR_C() {
        return CODE_ERROR_C;
    }

    public final int getCODE_ERROR_D() {
        return CODE_ERROR_D;
    }

    public final int getCODE_ERROR_E() {
        return CODE_ERROR_E;
    }

    public final int getCODE_ERROR_F() {
        return CODE_ERROR_F;
    }

    public final int getCODE_OK() {
        return CODE_OK;
    }
}
