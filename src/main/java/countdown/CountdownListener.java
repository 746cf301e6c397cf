/*
 * Callbacks for a package's countdown state, cancellation and status updates.
 */
package countdown;

public interface CountdownListener {

    void onCountdownState(String packageName, int status);

    void onCountdownCancel(String packageName);

    void onCountdownUpdate(String packageName, int status);

}
