/*
 * A JumpAction that stands for no jump: it is never available, never succeeds, has no keys or
 * primary data and builds no pending intent.
 */
package app.launch;

import android.app.PendingIntent;

public class NoAction implements JumpAction {

    public NoAction() {
    }

    /**
     * The int argument is ignored; this builds the same object as the no-argument constructor.
     */
    public NoAction(int i) {
    }

    @Override
    public boolean execute() {
        // Always reports failure, unlike DisappearAction, which also does nothing but reports
        // success.
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getTypeKey() {
        return "";
    }

    @Override
    public String getFailureKey() {
        return "";
    }

    @Override
    public int getActionType() {
        // Returns -1, outside the values 0, 1, 2, 3 and 5 that the other actions here return.
        return -1;
    }

    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        return null;
    }

    @Override
    public String getPrimaryData() {
        return "";
    }
}
