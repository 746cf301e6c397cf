/*
 * Runs the notification-permission popup for a caller whose package and signing signature match a
 * stored popup rule. It installs a signed package, stores a rule keyed by that package and the
 * signature's sha1 digest, and launches the activity with a callback binder in its extras. The
 * calling package is set on the shadow before setup, so the activity can look up the rule during
 * creation. The test then reads the texts the rule supplied, presses the close button and checks
 * the callback answer and the reject count kept by NotifiPermissionManager.
 */
package com.heytap.mcs.addition.notifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import java.util.ArrayList;
import java.util.List;

import app.common.AppResources;
import com.dratefen.aidl.INotifiPermissionCallback;
import com.heytap.mcs.utils.SignatureUtils;

@RunWith(RobolectricTestRunner.class)
public class NotifiPermissionActivityTest {

    /**
     * An app whose package and signature have a popup rule asks for notifications: the popup shows
     * the rule's texts; its cancel button answers the app's callback and counts a rejection.
     */
    @Test
    public void popupShowsTheRuleAndCancelAnswersTheCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Signature signature = new Signature(new byte[] {1, 2, 3});
        // SigningInfo has no public way to set signatures here, so the shadow supplies the single
        // signature the rule is keyed on.
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[] {signature});
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.signingInfo = signingInfo;
        // Installing the package lets the activity read its signing info through the package
        // manager.
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        // The "sign" value is computed from the same signature, so the rule matches the installed
        // package; a different digest would leave the caller without a rule.
        NotifiPermissionManager.getInstance().putRules(new JSONArray().put(new JSONObject()
                .put("pkg", "com.example.app").put("sign", SignatureUtils.digestSignature("sha1", signature))
                .put("status", 0).put("dQuota", 1).put("tQuota", 3).put("color", "#3366FF")
                .put("title", "Stay informed").put("subTitle", "Get the latest news").put("btnTxt", "Allow")
                .put("appTitle", "Example").put("appSubTitle", "News")), 7L);
        List<String> answers = new ArrayList<>();
        Bundle extras = new Bundle();
        // The callback travels as a binder in the intent extras under RESULT_CALLBACK_KEY, and
        // each answer is recorded as a string for the final assertion.
        extras.putBinder(NotifiPermissionActivity.RESULT_CALLBACK_KEY, new INotifiPermissionCallback.Stub() {
            public void onSuccess() { answers.add("success"); }
            public void onFailure(int code, String message) { answers.add("failure " + code); }
        });
        Intent intent = new Intent(context, NotifiPermissionActivity.class).putExtras(extras);
        ActivityController<NotifiPermissionActivity> controller =
                Robolectric.buildActivity(NotifiPermissionActivity.class, intent);
        // Must happen before setup(), because setup runs onCreate, where the calling package is
        // read.
        Shadows.shadowOf(controller.get()).setCallingPackage("com.example.app");

        NotifiPermissionActivity activity = controller.setup().get();

        assertEquals("Stay informed", ((TextView) activity.findViewById(AppResources.ResId.notification_permission_txt_title)).getText().toString());
        assertEquals("Get the latest news", ((TextView) activity.findViewById(AppResources.ResId.notification_permission_txt_subtitle)).getText().toString());
        assertEquals("Allow", ((TextView) activity.findViewById(AppResources.ResId.notification_permission_btn_confirm)).getText().toString());
        // The close button acts as cancel: it should finish the activity and answer the caller.
        activity.findViewById(AppResources.ResId.notification_permission_btn_close).performClick();
        assertTrue(activity.isFinishing());
        // Cancel arrives as onFailure with code RESULT_CONFIRM, and onSuccess is never called.
        assertEquals(List.of("failure " + NotifiPermissionActivity.RESULT_CONFIRM), answers);
        // One cancel adds exactly one rejection for the package.
        assertEquals(1, NotifiPermissionManager.getInstance().countStore.getRejectCount("com.example.app"));
    }
}
