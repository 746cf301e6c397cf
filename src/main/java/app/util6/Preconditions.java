/*
 * Static guard checks that throw an unchecked exception when a condition fails and otherwise
 * return quietly; two of them pass the checked reference back so a call can be inlined in an
 * assignment.
 */
package app.util6;

public final class Preconditions {


    // Throws when the expression is true.
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            return;
        }
        throw new IllegalStateException(errorMessage);
    }

    /**
     * Throws a NullPointerException with no message; use checkNotNull when the failure should
     * explain itself.
     */
    public static <T> T checkReference(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * Inverse of the null checks: it fails when a value is already present, with an
     * IllegalStateException and no message.
     */
    public static <T> void checkIsNull(T a) {
        if (a != null) {
            throw new IllegalStateException();
        }
    }

    public static <T> void checkIsNullWithMessage(T a,String message) {
        if (a != null) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Throws when the expression is false, the opposite of checkState, and throws
     * IllegalStateException rather than IllegalArgumentException.
     */
    public static void checkArgument(boolean expression, String errorMessage) {
        if(expression){
            return;
        }
        throw new IllegalStateException(errorMessage);
    }
}
