/*
 * Relays a dialog button click to the builder's choice listener, passing the button's which value
 * and the current checked flag, and does nothing without a listener.
 */
package app.dialog;

import android.content.DialogInterface;

public class ButtonClickListener implements DialogInterface.OnClickListener {

    public final SecurityAlertDialogBuilder builder;

    public ButtonClickListener(SecurityAlertDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (builder.choiceListener != null) {
            builder.choiceListener.onChoice(which, builder.checked);
        }
    }
}
