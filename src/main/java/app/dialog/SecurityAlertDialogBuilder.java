/*
 * Builds an alert dialog with an optional checkbox and an optional statement line that holds a
 * clickable privacy link, and reports the user's decisions through one choice listener. Setters
 * only record fields. The views are filled in by updateViews, which O() and onPrepareDialog call,
 * and each update returns early until O() or a() has stored a dialog. Button clicks, checkbox
 * toggles and, by default, the BACK key all end in OnChoiceListener.onChoice with the current
 * checked flag, while taps on the privacy link go to OnLinkClickListener. The statement is a
 * format string whose argument is the privacy text, and both the link span and the touch feedback
 * cover that argument's position.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.checkbox.COUICheckBox;

import androidx.annotation.NonNull;
import res.ResourceHolder;
import span.ClickableTextSpan;
import util.FontSizeUtils;

public class SecurityAlertDialogBuilder extends BaseAlertDialogBuilder {

    public static final String TAG = "COUISecurityAlertDialogBuilder";

    /**
     * Checkbox label: every constructor sets it from the default string resource, and either
     * setCheckboxMessage overload replaces it.
     */
    public String checkboxMessage;

    public int statementResId;

    public int privacyResId;

    /**
     * The checkbox starts out shown, and initCheckbox hides it with GONE when this is false.
     */
    public boolean checkboxVisible = true;

    /**
     * Shared checkbox state: setChecked seeds it, initCheckbox applies it to the view, each toggle
     * updates it, and every choice callback sends it.
     */
    public boolean checked;

    public boolean statementVisible;

    public OnChoiceListener choiceListener;

    public OnLinkClickListener linkClickListener;

    /**
     * Default key listener: a BACK press while the dialog is showing reports BUTTON_NEGATIVE to
     * the choice listener, and setOnKeyListener replaces this listener entirely.
     */
    public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // Callback the listener while pressing BACK key.
            // The listener will be user's while user using setOnKeyListener(listener)
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                    && dialog != null && dialog.isShowing()) {
                if (choiceListener != null) {
                    choiceListener.onChoice(DialogInterface.BUTTON_NEGATIVE, checked);
                }
            }
            // Returning false leaves the key unconsumed, so the dialog's normal BACK handling
            // still runs after the callback.
            return false;
        }
    };

    public Context context;

    public AlertDialog dialog;

    /**
     * Milliseconds that LinkTouchListener waits before redrawing after a release, so the pressed
     * look stays visible briefly.
     */
    public static final int INVALIDATE_DELAY = 70;

    /**
     * Create an dialog builder to build the specific security dialog, including the bottom area
     * and statement.
     *
     * @param context The anchor context.
     */
    public SecurityAlertDialogBuilder(@NonNull Context context) {
        super(context, ResourceHolder.StyleResources.COUIAlertDialog_Security_Bottom);
        this.context = context;
        // The context must be assigned first, because initCheckboxMessage reads its string through
        // it, and the same order holds in each constructor.
        initCheckboxMessage();
    }

    public SecurityAlertDialogBuilder(@NonNull Context context, int themeResId) {
        super(context, themeResId, ResourceHolder.StyleResources.COUIAlertDialog_Security_Bottom);
        this.context = context;
        initCheckboxMessage();
    }

    public SecurityAlertDialogBuilder(@NonNull Context context, int themeResId, int alertDialogRes) {
        super(context, themeResId, alertDialogRes);
        this.context = context;
        initCheckboxMessage();
    }

    @Override
    public void onPrepareDialog() {
        super.onPrepareDialog();
        // Refills the views after the superclass preparation, so each preparation reapplies the
        // current fields and font scale.
        updateViews();
    }

    /**
     * Each button gets a new listener, and each listener reads choiceListener and checked at click
     * time, so later setter calls still take effect.
     */
    public final DialogInterface.OnClickListener createButtonClickListener() {
        return new ButtonClickListener(this);
    }

    public final SpannableStringBuilder createStatementSpan(String statement, int start, int length) {
        SpannableStringBuilder builder = new SpannableStringBuilder(statement);
        ClickableTextSpan span = new ClickableTextSpan(context);
        // The listener reads linkClickListener when the link is tapped, so it may be set after the
        // text is built.
        span.spanClickListener = new ClickableTextSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick() {
                if (linkClickListener != null) {
                    linkClickListener.onLinkClick();
                }
            }
        };
        // The span covers exactly the privacy text inside the statement, and its exclusive bounds
        // keep text inserted at its edges out of the link.
        builder.setSpan(span, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public final View.OnTouchListener createLinkTouchListener(int start, int length) {
        return new LinkTouchListener(this, start, length);
    }

    public final void initCheckboxMessage() {
        checkboxMessage = context.getString(
                ResourceHolder.StringResources.coui_security_alertdialog_checkbox_msg);
    }

    public final void initCheckbox() {
        // Without a dialog or a matching checkbox view this returns early, so calling it before
        // the dialog is built has no effect.
        if (dialog == null) {
            return;
        }
        View view = dialog.findViewById(ResourceHolder.IdResources.coui_security_alert_dialog_checkbox);
        if (!(view instanceof COUICheckBox)) {
            return;
        }
        if (!checkboxVisible) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        COUICheckBox checkBox = (COUICheckBox) view;
        checkBox.setChecked(checked);
        checkBox.setText(checkboxMessage);

        // The text size follows the system font scale through FontSizeUtils, starting from the
        // checkbox dimension resource in pixels.
        Configuration configuration = context.getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        float resizeTextSize = FontSizeUtils.getSuitableFontSize(context.getResources().getDimensionPixelSize(
                ResourceHolder.DimenResources.coui_security_alert_dialog_checkbox_text_size), fontScale, 5);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeTextSize);

        checkBox.setOnStateChangeListener(new COUICheckBox.c_2() {
            @Override
            public void a(COUICheckBox checkBox, int state) {
                // Only state value 2 makes checked true, and any other state clears it.
                SecurityAlertDialogBuilder.this.checked = state == 2;
                if (SecurityAlertDialogBuilder.this.choiceListener != null) {
                    // A checkbox change reports which as 0, which differs from the negative
                    // DialogInterface button constants, so a listener can tell a toggle from a
                    // button press.
                    SecurityAlertDialogBuilder.this.choiceListener.onChoice(0,
                            SecurityAlertDialogBuilder.this.checked);
                }
            }
        });
    }

    public final void updateMessageTextSize() {
        if (dialog == null) {
            return;
        }
        View messageView = dialog.findViewById(android.R.id.message);
        if (!(messageView instanceof TextView)) {
            return;
        }
        float fontScale = context.getResources().getConfiguration().fontScale;
        // Resizes the standard android message view from its own dimension resource and the font
        // scale, and truncates the result to whole pixels.
        int resizedTextSize = (int) FontSizeUtils.getSuitableFontSize(context.getResources().getDimensionPixelSize(
                ResourceHolder.DimenResources.coui_alert_dialog_builder_message_text_size), fontScale, 5);
        ((TextView)messageView).setTextSize(TypedValue.COMPLEX_UNIT_PX, resizedTextSize);
    }

    public final void initStatement() {
        if (dialog == null) {
            return;
        }
        TextView statementView = dialog.findViewById(
                ResourceHolder.IdResources.coui_security_alertdialog_statement);
        if (statementView == null) {
            return;
        }

        if (!statementVisible) {
            // If the statement is not visible, hide and do nothing.
            statementView.setVisibility(View.GONE);
            return;
        }

        // A privacyResId of zero or below selects the default privacy text.
        String privacyContent = (privacyResId <= 0)
                ? context.getString(
                        ResourceHolder.StringResources.coui_security_alertdailog_privacy)
                : context.getString(privacyResId);

        // setStatement stores -1 for a missing or unusable template, and that value selects the
        // default statement here.
        String statement = (statementResId <= 0)
                ? context.getString(
                        ResourceHolder.StringResources.coui_security_alertdailog_statement, privacyContent)
                : context.getString(statementResId, privacyContent);

        // The link range comes from a text search, and the first occurrence wins. For example, the
        // statement "Read %s now" with the privacy text "Terms" gives start 5 and length 5.
        int start = statement.indexOf(privacyContent);
        int length = privacyContent.length();

        statementView.setVisibility(View.VISIBLE);
        // A transparent highlight hides the default tap color on the link, and the touch listener
        // supplies the pressed effect instead.
        statementView.setHighlightColor(Color.TRANSPARENT);
        // Set the link statement with click supported.
        statementView.setText(createStatementSpan(statement, start, length));
        // LinkMovementMethod delivers taps to the clickable span, which then calls the link
        // listener.
        statementView.setMovementMethod(LinkMovementMethod.getInstance());
        // Color effect of clicked.
        statementView.setOnTouchListener(createLinkTouchListener(start, length));
    }

    @Override
    public AlertDialog O() {
        // Keeps the dialog, so the update methods, which look up views through it, stop returning
        // early.
        dialog = super.O();

        // Refresh the components in the dialog.
        updateViews();

        return dialog;
    }

    public final void updateViews() {
        // All three updates depend on the stored dialog, and each one skips silently when its view
        // is missing.
        updateMessageTextSize();
        initStatement();
        initCheckbox();
    }

    public SecurityAlertDialogBuilder setCheckboxMessage(int checkBoxMessage) {
        this.checkboxMessage = context.getString(checkBoxMessage);
        return this;
    }

    public SecurityAlertDialogBuilder setCheckboxMessage(String checkboxMessage) {
        this.checkboxMessage = checkboxMessage;
        return this;
    }

    public SecurityAlertDialogBuilder setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public SecurityAlertDialogBuilder setCheckboxVisible(boolean checkboxVisible) {
        this.checkboxVisible = checkboxVisible;
        return this;
    }

    public SecurityAlertDialogBuilder setPrimaryChoiceButton(int textId) {
        // No listener is taken from the caller. The one passed along is a ButtonClickListener,
        // which reports through OnChoiceListener with the checked flag.
        super.r(textId, createButtonClickListener());

        return this;
    }

    public SecurityAlertDialogBuilder setPrimaryChoiceButton(String text) {
        super.s(text, createButtonClickListener());

        return this;
    }

    @Override
    public SecurityAlertDialogBuilder setOnKeyListener(
            DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        // Replacing the default listener means a BACK press no longer reports the negative choice
        // unless this listener does so itself.
        a.u = onKeyListener;
        return this;
    }

    public SecurityAlertDialogBuilder setOnLinkClickListener(OnLinkClickListener listener) {
        this.linkClickListener = listener;
        return this;
    }

    public SecurityAlertDialogBuilder setOnChoiceListener(OnChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        return this;
    }

    public SecurityAlertDialogBuilder setSecondaryChoiceButton(int textId) {
        super.B(textId, createButtonClickListener());
        return this;
    }

    public SecurityAlertDialogBuilder setSecondaryChoiceButton(String text) {
        super.C(text, createButtonClickListener());
        return this;
    }

    @NonNull
    @Override
    public AlertDialog a() {
        // Copies onKeyListener into a.u right before building, so the latest value of the field,
        // whether the default or a replacement, is the one passed on.
        a.u = onKeyListener;
        // Unlike O(), this stores the dialog without calling updateViews.
        dialog = super.a();
        return dialog;
    }

    public SecurityAlertDialogBuilder setStatementVisible(boolean isVisible) {
        this.statementVisible = isVisible;
        return this;
    }

    public SecurityAlertDialogBuilder setStatement(int resId, int privacy) {
        // A resource id of zero or below means the default statement, which is recorded as -1.
        if (resId <= 0) {
            statementResId = -1;
        } else {
            String statement = context.getString(resId);
            // Using the default statement if the string is invalid, not contains %1$s or %s.
            if (TextUtils.isEmpty(statement) || !(statement.contains("%1$s") ||
                    statement.contains("%s"))) {
                // Example: "Agree to the terms" has no placeholder and falls back to the default,
                // while "Agree to %1$s" is kept.
                statementResId = -1;
            } else {
                statementResId = resId;
            }
        }
        // The privacy id is stored without checks, and initStatement treats any value of zero or
        // below as the default.
        privacyResId = privacy;
        return this;
    }

    /**
     * Receives a button's which value, BUTTON_NEGATIVE on BACK by default, or 0 on a checkbox
     * change, each time with the current checked flag.
     */
    public interface OnChoiceListener {
        /**
         * Callback with the user's choice at the button click or the checkbox change.
         *
         * @param which   The button is clicked.
         * @param checked Whether the checkbox is checked.
         */
        void onChoice(int which, boolean checked);
    }

    /**
     * Fires from the statement span's click, and that span exists only while the statement is
     * visible.
     */
    public interface OnLinkClickListener {
        /**
         * The callback when the specific link is clicked in statement.
         */
        void onLinkClick();
    }

}
