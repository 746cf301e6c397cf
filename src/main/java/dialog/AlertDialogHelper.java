/*
 * Shows a non-cancelable system-alert dialog built from the title, message, button and listener
 * values held by BaseDialog. Each show() call rebuilds the AlertDialog through build(), which
 * first dismisses any dialog still held. show() then sets the window type and displays it.
 * dismiss() closes and drops the held dialog, while release() only drops the reference.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;


public class AlertDialogHelper extends BaseDialog {

    public AlertDialog dialog;

    public AlertDialogHelper(Context context, String title, int messageResId, DialogInterface.OnDismissListener dismissListener, int positiveTextResId, DialogInterface.OnClickListener positiveListener, int negativeTextResId, DialogInterface.OnClickListener negativeListener) {
        super(context, title, messageResId, dismissListener, positiveTextResId, positiveListener, negativeTextResId, negativeListener);
    }

    @Override
    public void build() {
        // Dismissing the old dialog before replacing it keeps a second show() from leaving an
        // orphaned dialog on screen.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        // Because setCancelable(false) is used, the back key and outside touches do not close it,
        // so only the two buttons or dismiss() end it.
        this.dialog = new AlertDialog.Builder(this.context)
                .setTitle(this.title)
                .setMessage(this.messageResId)
                .setCancelable(false)
                .setPositiveButton(this.positiveTextResId, this.positiveListener)
                .setNegativeButton(this.negativeTextResId, this.negativeListener)
                .setOnDismissListener(this.dismissListener)
                .create();
    }

    @Override
    public void release() {
        // Unlike dismiss(), this leaves any visible dialog on screen and only forgets it.
        this.dialog = null;
    }

    @Override
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    @Override
    public Window show() {
        this.build();
        // build() assigns dialog from AlertDialog.Builder.create() right before this check.
        if (this.dialog == null) {
            return null;
        }
        Window window = this.dialog.getWindow();
        // The window type must be set before show() adds the window; TYPE_SYSTEM_ALERT lets it
        // appear outside an activity, and Android requires the overlay permission for that.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.dialog.show();
        return window;
    }
}
