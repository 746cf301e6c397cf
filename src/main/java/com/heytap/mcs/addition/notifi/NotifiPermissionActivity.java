/*
 * Shows a bottom-anchored dialog that asks the user to turn on notifications for the calling
 * package, and reports the outcome through a binder callback taken from the launching intent.
 * onCreate resolves the caller and callback, then finishes early with a result code if any gate
 * fails: empty caller, foldable or tablet, switch already changed or enabled on a legacy OS,
 * missing signature, or a failed NotifiPermissionManager check. Otherwise it builds a
 * NotifiPermissionRequest, registers its callback, inflates the layout and records the show. Every
 * exit path calls sendResult, which sets resultSent, so onDestroy reports a cancellation only when
 * no result was sent.
 */
package com.heytap.mcs.addition.notifi;

import app.abtest.ABConfig;
import app.common.AppResources;
import app.context.AppContextHolder;
import app.notify.oplus.OplusNotifyHelper;
import app.push.notify.NotificationHelper;
import androidx.core.content.ContextCompat;
import app.util.FoldingUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.mcs.addition.assistant.snapshot.SnapshotViewRenderer;
import com.heytap.mcs.utils.SignatureUtils;
import com.heytap.mcs.utils.UserIdUtil;
import com.dratefen.aidl.INotifiPermissionCallback;

import androidx.annotation.Nullable;

import app.log.McsLog;

import notifypermission.PopupConfig;

import taldalor.api.AppServiceProcess;

import packageutil.PackageUtils;

import java.security.NoSuchAlgorithmException;

public class NotifiPermissionActivity extends Activity {

    /**
     * ORed into a color to force full alpha, for example 0x3366CC becomes 0xFF3366CC.
     */
    public static final int OPAQUE_BLACK = 0xFF000000;
    public static final int CORNER_RADIUS_SMALL_DP = 24;
    public static final int CORNER_RADIUS_LARGE_DP = 44;
    public static final int WARNING_COLOR = 0xFFFEFAF1;
    /**
     * Binder proxy read from the intent; if it stays null, sendResult only sets resultSent and
     * reaches no caller.
     */
    public INotifiPermissionCallback callback;

    /**
     * Non-zero codes reach the caller through onFailure; onDestroy sends 1001 (RESULT_DISMISS) and
     * foldables or tablets get RESULT_UNSUPPORTED.
     */
    public static final int RESULT_CONFIRM = 1000;
    public static final int RESULT_DISMISS = 1001;
    public static final int RESULT_UNSUPPORTED = 1002;
    public static final String RESULT_CALLBACK_KEY = "result_callback";

    /**
     * Fallback style when the AB-test window style lies outside MODE_DEFAULT..TYPE_OPPO; TYPE_OPPO
     * also enables the AB-configured reject button in bindViews.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int TYPE_OPPO = 3;
    public static final int MODE_NONE = 0;
    /**
     * Maximum length of the AB-configured reject button text; longer text is cut to its first four
     * characters.
     */
    public static final int MAX_TITLE_LENGTH = 4;
    /**
     * Clears the alpha byte and keeps only the RGB channels.
     */
    public static final int COLOR_WHITE_MASK = 0x00FFFFFF;
    public static final int COLOR_TRANSLUCENT_BLACK = 0x66000000;

    /**
     * Null until onCreate passes its early gates; those gates all call sendResult first, so
     * onDestroy never reaches notifyRequestCancelled with a null request.
     */
    public NotifiPermissionRequest request;
    public boolean resultSent = false;

    /**
     * Records a cancel tracking event that includes the package's current notification state.
     */
    public final void notifyRequestCancelled() {
        request.reportState();
    }

    /**
     * Android returns a package here only when the activity was started for a result; otherwise
     * onCreate sees an empty value and replies 1.
     */
    public final String resolveCallerPackage() {
        return getCallingPackage();
    }

    /**
     * Rounded rectangle with a 44dp radius, filled with the given RGB at full opacity.
     */
    public final Drawable createButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int argb = OPAQUE_BLACK | color;
        drawable.setColor(argb);
        drawable.setCornerRadius(SnapshotViewRenderer.dpToPx(this, CORNER_RADIUS_LARGE_DP));
        return drawable;
    }

    /**
     * Any parse failure, such as an empty or malformed AB-test color string, falls back to the
     * forbid action color resource.
     */
    public final int parseColorOrDefault(String colorString) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            return ContextCompat.getColor(this, AppResources.ResColor.permission_action_forbid);
        }
    }

    /**
     * Builds an oval linear gradient from the color to a less saturated variant of it; for
     * example, red 0xFF0000 is HSV (0,1,1), and the end color is HSV (0,0.9,1), a slightly paler
     * red.
     */
    public final Drawable createIconBackground(int color) {
        color = COLOR_WHITE_MASK & color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // end color is the same hue, slightly less saturated
        hsv[1] -= 0.1F;
        int startColor = color;
        int endColor = Color.HSVToColor(hsv);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColors(new int[]{OPAQUE_BLACK | startColor, OPAQUE_BLACK | endColor});
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    /**
     * Rounded 24dp rectangle that fades from 40% alpha to fully transparent. Because the mask
     * zeroes alpha first, adding 0x66000000 only sets the alpha, so 0x3366CC gives 0x663366CC,
     * then 0x003366CC.
     */
    public final Drawable createPillBackground(int color) {
        color = COLOR_WHITE_MASK & color;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(SnapshotViewRenderer.dpToPx(this, CORNER_RADIUS_SMALL_DP));
        int start = COLOR_TRANSLUCENT_BLACK + color;
        drawable.setColors(new int[]{start, color});
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    public final SignatureUtils.SignatureInfo findAppInfo(String packageName) {
        Context context = getApplicationContext();
        return SignatureUtils.getPackageSignatureInfo(context, packageName);
    }

    /**
     * Looks for a binder under RESULT_CALLBACK_KEY. Missing extras or a missing binder leave
     * callback null, and any error is logged rather than thrown, so onCreate always continues.
     */
    public final void readCallbackFromIntent() {
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras == null) return;

            IBinder binder = extras.getBinder(RESULT_CALLBACK_KEY);
            if (binder == null) return;

            callback = INotifiPermissionCallback.Stub.asInterface(binder);
        } catch (Throwable e) {
            McsLog.errorTaggedThrowable("com.heytap.mcs---", e);
        }
    }

    /**
     * setContentView must come before bindViews, because bindViews looks up views in this layout;
     * the window is sized after the content is set.
     */
    public final void setupView(int mode, int layoutId, PopupConfig config) {
        setContentView(layoutId);
        configureWindow(mode);
        bindViews(mode, config);
    }

    /**
     * Only style 2 uses the Oppo layout; every other value, including 1, 3 and out-of-range
     * styles, uses the default layout.
     */
    public final void selectLayout(int mode, PopupConfig config) {
        if (mode == 2) {
            int layoutId = AppResources.ResLayout.notification_permission_oppo;
            setupView(mode, layoutId, config);
        } else {
            int layoutId = AppResources.ResLayout.notification_permission_default;
            setupView(mode, layoutId, config);
        }
    }

    /**
     * Failure codes from the request are not forwarded: the caller always receives -1. Success
     * maps to 0, which becomes onSuccess. Both paths close the dialog.
     */
    public final void registerRequestCallback() {
        this.request.setCallback(new NotifiPermissionRequest.ResultCallback() {
            @Override
            public void onSuccess() {
                sendResult(0);
                finish();
            }

            @Override
            public void onFailure(int code) {
                sendResult(-1);
                finish();
            }
        });
    }

    public final void bindViews(int mode, PopupConfig config) {
        TextView title = findViewById(AppResources.ResId.notification_permission_txt_title);
        TextView subtitle = findViewById(AppResources.ResId.notification_permission_txt_subtitle);
        TextView cancel = findViewById(AppResources.ResId.notification_permission_btn_close);
        TextView confirm = findViewById(AppResources.ResId.notification_permission_btn_confirm);
        ImageView icon = findViewById(AppResources.ResId.notification_permission_img_icon);

        int color = config.getColor();
        icon.setBackground(createIconBackground(color));

        confirm.setText(config.btnText);
        // Style 3 takes the reject label and color from the AB config; an empty label falls back
        // to the forbid string, and a bad color falls back through parseColorOrDefault.
        if (mode == TYPE_OPPO) {
            String dismissText = ABConfig.getInstance().getPermissionRejectBtnText();
            String dismissColor = ABConfig.getInstance().getPermissionRejectBtnColor();
            if (TextUtils.isEmpty(dismissText)) {
                cancel.setText(getString(AppResources.ResString.notification_permission_forbid));
            } else {
                // For example, a seven-character label keeps only its first four characters.
                if (dismissText.length() > MAX_TITLE_LENGTH) {
                    cancel.setText(dismissText.substring(0, MAX_TITLE_LENGTH));
                } else {
                    cancel.setText(dismissText);
                }
            }
            cancel.setTextColor(parseColorOrDefault(dismissColor));
        } else {
            cancel.setText(getString(AppResources.ResString.notification_permission_refuse));
            cancel.setTextColor(ContextCompat.getColor(this, AppResources.ResColor.permission_action));
        }

        title.setText(config.title);
        subtitle.setText(config.subTitle);

        cancel.setOnClickListener(this::onCancelClicked);
        confirm.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        String pkg = resolveCallerPackage();
        // The callback is read before the first gate, so early failures can still be reported to
        // the caller.
        readCallbackFromIntent();
        if (TextUtils.isEmpty(pkg)) {
            sendResult(1);
            finish();
            return;
        }

        if (FoldingUtil.isFoldable(getApplicationContext())
                || FoldingUtil.isTablet()) {
            sendResult(RESULT_UNSUPPORTED);
            finish();
            return;
        }

        // On a legacy OS the popup is skipped with -1 if the user has already toggled the switch
        // or notifications are already on.
        if (NotificationHelper.getInstance().isLegacyOsVersion()) {
            int userId = AppContextHolder.getUserId();
            boolean changed = OplusNotifyHelper.isUserChangedNotificationSwitch(this, pkg);
            boolean enabled = NotificationHelper.InstanceHolder.INSTANCE.isNotificationsEnabled(this, pkg, null, userId);
            if (changed || enabled) {
                sendResult(-1);
                finish();
                return;
            }
        }

        SignatureUtils.SignatureInfo info = findAppInfo(pkg);
        if (info == null || info.signatures == null || info.signatures.length <= 0) {
            sendResult(1);
            finish();
            return;
        }

        // If SHA-1 is unavailable, sha1 stays null, so the signature comparison in checkPermission
        // fails and reports CODE_NOT_FOUND.
        String sha1 = null;
        try {
            sha1 = SignatureUtils.digestSignature("sha1", info.signatures[0]);
        } catch (NoSuchAlgorithmException e) {
            McsLog.error(e);
        }

        // createRequest receives the style clamped to 1..3 (for example, 5 becomes 1), but
        // selectLayout is given the raw value.
        int mode = ABConfig.getInstance().getPermissionWindowStyle().getStyle();
        NotifiPermissionManager.CheckResult result = NotifiPermissionManager.getInstance().checkPermission(pkg, sha1);
        request = NotifiPermissionManager.getInstance().createRequest(
                getApplicationContext(),
                pkg,
                PackageUtils.getUidOf(getApplicationContext(), pkg),
                UserIdUtil.getUserId(getIntent()),
                mode >= MODE_DEFAULT && mode <= TYPE_OPPO ? mode : MODE_DEFAULT
        );

        // The rule store version is stored as the request's startTime and travels with every
        // tracking event.
        request.setStartTime(result.version);
        // A failed check is tracked with its code and passed straight to the caller; for example,
        // a daily limit sends 3 to onFailure.
        if (!result.isOk()) {
            request.reportResult(result.code);
            sendResult(result.code);
            finish();
            return;
        }

        // The callback is registered before the buttons exist, so a confirm click always finds it.
        // reportAllowed then counts the exposure and tracks the show.
        registerRequestCallback();
        selectLayout(mode, result.rule);
        request.reportAllowed();
    }

    /**
     * resultSent is set even when there is no callback, which keeps onDestroy from reporting a
     * cancel. Exceptions thrown by the remote callback are logged, not propagated.
     */
    public final void sendResult(int result) {
        resultSent = true;
        INotifiPermissionCallback callback = this.callback;
        if (callback == null) {
            return;
        }

        try {
            if (result == 0) {
                callback.onSuccess();
            } else {
                callback.onFailure(result, null);
            }
        } catch (Throwable e) {
            McsLog.errorTaggedThrowable("notifi result", e);
        }
    }

    @Override
    public void onDestroy() {
        // Reached when the dialog closes without any result, for example through back navigation;
        // this tracks a cancel and tells the caller 1001.
        if (!resultSent) {
            notifyRequestCancelled();
            sendResult(1001);
        }

        // Detaching the callback means a late result from requestPermission's delayed or server
        // path cannot call sendResult or finish on this destroyed activity.
        if (request != null) {
            request.setCallback(null);
        }
        super.onDestroy();
        AppServiceProcess.getInstance().setRequestInProcess(false);
    }

    /**
     * Width is the shorter screen side minus 20dp; for example, 1080x2400 pixels at density 3
     * gives 1080 - 60 = 1020px. Touching outside the dialog does not close it.
     */
    public final void configureWindow(int mode) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int minSide = Math.min(metrics.widthPixels, metrics.heightPixels);

        params.width = minSide - SnapshotViewRenderer.dpToPx(this, 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        setFinishOnTouchOutside(false);
    }

    /**
     * Counts a rejection in the shared store, tracks it, sends 1000 as a failure code and closes.
     */
    public final void onCancelClicked(View v) {
        request.reportRejected();
        sendResult(RESULT_CONFIRM);
        finish();
    }

    /**
     * The result arrives asynchronously through the callback set in registerRequestCallback, which
     * sends the result and finishes.
     */
    public final void onConfirmClicked(View v) {
        request.requestPermission();
    }
}
