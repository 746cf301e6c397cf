package result;

/**
 * The outcome of a message's action checks: whether it may be shown and, when not, a code that
 * tells which check refused it.
 */
public class ActionCheckResult {

    public boolean allowed;
    public int code;

    public boolean isAllowed() {
        return allowed;
    }

    public int getCode() {
        return code;
    }
}
