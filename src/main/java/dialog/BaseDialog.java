/*
 * Base for dialogs whose content comes only through the constructor: a title string, resource ids
 * for the message and two button texts, a click listener for each button and a dismiss listener,
 * all kept final for subclasses to read.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public abstract class BaseDialog {
    public final Context context;
    public final int messageResId;
    public final int positiveTextResId;
    public final int negativeTextResId;
    public final String title;
    public final DialogInterface.OnClickListener negativeListener;
    public final DialogInterface.OnClickListener positiveListener;
    public final DialogInterface.OnDismissListener dismissListener;

    public BaseDialog(Context context, String title, int messageResId, DialogInterface.OnDismissListener dismissListener, int positiveTextResId, DialogInterface.OnClickListener positiveListener, int negativeTextResId, DialogInterface.OnClickListener negativeListener) {
        this.context = context;
        this.title = title;
        this.messageResId = messageResId;
        this.dismissListener = dismissListener;
        this.positiveTextResId = positiveTextResId;
        this.positiveListener = positiveListener;
        this.negativeTextResId = negativeTextResId;
        this.negativeListener = negativeListener;
    }

    /**
     * Subclasses create the dialog in build(). As AlertDialogHelper implements them, show()
     * returns the shown Window or null, dismiss() closes the dialog and release() drops it without
     * closing.
     */
    public abstract void build();

    public abstract void release();

    public abstract void dismiss();

    public abstract Window show();
}
