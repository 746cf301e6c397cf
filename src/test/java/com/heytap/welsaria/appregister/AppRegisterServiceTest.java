package com.heytap.welsaria.appregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Bundle;

import com.heytap.env.TestEnv;
import com.heytap.mcs.biz.appservice.McsSdkServiceTest;
import com.heytap.welsaria.IWelsaRiaBinder;
import com.heytap.welsaria.Response;
import com.heytap.welsaria.WelsaRiaService;
import com.heytap.welsaria.WelsaRiaServiceTest;
import com.heytap.welsaria.appservice.WelsaRiaInnerServiceTest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import app.register.AppRegisterUtils;
import pushapiserver.PushApiServerStub;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: HttpRequestApi reads the identity host once, when it loads in the sandbox.
@Config(instrumentedPackages = "pushapiserver")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppRegisterServiceTest {
    static PushApiServerStub api;

    /** The identity host setting points at the push API server, which knows the app's key. */
    @BeforeClass
    public static void startServer() throws Exception {
        api = McsSdkServiceTest.trustedApiServer();
        System.setProperty(TestEnv.IDENTITY_URL, "https://127.0.0.1:" + api.port());
        api.putApp("key", "secret");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(TestEnv.IDENTITY_URL);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        api.close();
    }

    private static IAppRegisterService service() {
        return IAppRegisterService.Stub.asInterface(Robolectric.buildService(AppRegisterService.class).create().get().onBind(null));
    }

    private static Bundle extras(String pkg, int userId) {
        Bundle extras = new Bundle();
        extras.putString("pkg_name", pkg);
        extras.putInt("user_id", userId);
        return extras;
    }

    /** getToken through the bound service answers the stored token of the package and user. */
    @Test
    public void getTokenAnswersTheStoredToken() throws Exception {
        AppRegisterUtils.clearTokenCache();
        AppRegisterUtils.saveRegisterBean("com.example.app", "key", "secret", "token-1", new JSONObject(), 10, "sign");
        IAppRegisterService service = service();
        assertEquals("token-1", service.handleRequest("getToken", extras("com.example.app", 10)).getString("token"));
        assertNull(service.handleRequest("getToken", extras("com.example.app", 0)).getString("token"));
    }

    /**
     * From the start, once the WelsaRia connection is up: an app that registers through
     * WelsaRiaService gets its token from the push API server, and getToken answers it; the app's
     * unregister (request) removes it and tells the server.
     */
    @Test
    public void registerKeepsTheServersTokenAndUnregisterRemovesIt() throws Exception {
        WelsaRiaInnerServiceTest connection = new WelsaRiaInnerServiceTest();
        try {
            connection.connect();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.example.client");
            IWelsaRiaBinder welsaRia = IWelsaRiaBinder.Stub.asInterface(Robolectric.buildService(WelsaRiaService.class).create().get().onBind(null));
            Bundle params = WelsaRiaServiceTest.params("com.example.client", "sign");
            Response registered = WelsaRiaServiceTest.call(cb -> welsaRia.register(params, cb));
            assertEquals(0, registered.code);
            String token = registered.data.getString("token");
            assertFalse(token.isEmpty());
            assertEquals(token, service().handleRequest("getToken", extras("com.example.client", 0)).getString("token"));

            assertEquals(0, WelsaRiaServiceTest.call(cb -> welsaRia.request(params, cb)).code);
            assertNull(service().handleRequest("getToken", extras("com.example.client", 0)).getString("token"));
            // The stub adds the path, then its parameters.
            for (int i = 0; i < 1200 && api.requests.getOrDefault("/api/push/token/unregister", List.of()).isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(token, api.requests.get("/api/push/token/unregister").get(0).get("token"));
        } finally {
            connection.tearDown();
        }
    }
}
