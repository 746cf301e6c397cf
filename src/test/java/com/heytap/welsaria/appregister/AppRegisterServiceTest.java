/*
 * Checks that the app register service's token lookup, reached through its binder, is keyed by
 * both package name and user id.
 */
package com.heytap.welsaria.appregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.register.AppRegisterUtils;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterServiceTest {

    /** getToken through the bound service answers the stored token of the package and user. */
    @Test
    public void getTokenAnswersTheStoredToken() throws Exception {
        // Clearing the token cache first means the only token present is the one saved on the next
        // line.
        AppRegisterUtils.clearTokenCache();
        AppRegisterUtils.saveRegisterBean("com.example.app", "key", "secret", "token-1", new JSONObject(), 10, "sign");
        // onBind(null) hands back the service's binder, and asInterface wraps it so the calls
        // below go through the AIDL interface as a client's would.
        IAppRegisterService service = IAppRegisterService.Stub.asInterface(
                Robolectric.buildService(AppRegisterService.class).create().get().onBind(null));
        Bundle extras = new Bundle();
        extras.putString("pkg_name", "com.example.app");
        extras.putInt("user_id", 10);
        assertEquals("token-1", service.handleRequest("getToken", extras).getString("token"));
        // The same package under user 0 has no saved token, so the answer bundle holds no "token"
        // string.
        extras.putInt("user_id", 0);
        assertNull(service.handleRequest("getToken", extras).getString("token"));
    }
}
