package app.dispatch;

/**
 * The answer whether a liquid card may be shown now: authorized, and the code that says why not.
 */
public interface AuthCallback {
    void onResult(boolean authorized, int resultCode);
}
