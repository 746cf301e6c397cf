/*
 * A JumpAction that does nothing and always reports success, tagged with the "disappear" type key.
 * It has no failure key, no primary data and no pending intent.
 */
package app.launch;

import android.app.PendingIntent;

import app.launch.JumpConstants.TypeKeys;

public class DisappearAction implements JumpAction {

    public DisappearAction() {
    }

    /**
     * The int argument is ignored; this builds the same object as the no-argument constructor.
     */
    public DisappearAction(int i) {
    }

    @Override
    public boolean execute() {
        // With no work to do, execute() reports success, so a caller treating false as failure
        // never records one for this action.
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getTypeKey() {
        return TypeKeys.DISAPPEAR_TYPE;
    }

    @Override
    public String getFailureKey() {
        return "";
    }

    @Override
    public int getActionType() {
        return 3;
    }

    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        // Returns null, which the JumpAction contract allows for actions that cannot build a
        // pending intent; callers must check for it.
        return null;
    }

    @Override
    public String getPrimaryData() {
        return "";
    }
}
