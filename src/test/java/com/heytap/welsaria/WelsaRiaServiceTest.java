package com.heytap.welsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.deviceid.DeviceIdManager;
import app.push.message2.RegisterParams;
import app.register.AppRegisterManager;
import app.register.AppRegisterUtils;
import app.result.ApiResult;
import com.heytap.mcs.McsApplicationTest;

@RunWith(RobolectricTestRunner.class)
public class WelsaRiaServiceTest {
    private static final String PKG = "com.example.app";
    private IWelsaRiaBinder binder;

    /**
     * From the program's start (WelsaRia's start sets up the device id), without a stored id or
     * token; the calling uid belongs to the client app.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        McsApplicationTest.awaitStartup();
        DeviceIdManager.Holder.getInstance().reset();
        AppRegisterUtils.clearTokenCache();
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), PKG);
        binder = IWelsaRiaBinder.Stub.asInterface(Robolectric.buildService(WelsaRiaService.class).create().get().onBind(null));
    }

    public static Bundle params(String pkg, String sign) {
        Bundle bundle = new Bundle();
        bundle.putString("calling_pkg", pkg);
        bundle.putString("app_key", "key");
        bundle.putString("app_secret", "secret");
        bundle.putString("app_sign", sign);
        return bundle;
    }

    public interface Call {
        void run(ICallback callback) throws Exception;
    }

    public static Response call(Call call) throws Exception {
        LinkedBlockingQueue<Response> replies = new LinkedBlockingQueue<>();
        call.run(new ICallback.Stub() {
            @Override
            public void onResponse(Response response) {
                replies.add(response);
            }
        });
        return replies.poll(60, TimeUnit.SECONDS);
    }

    /** A client app's register is refused until the connection activates the device id, then gets its token. */
    @Test
    public void registerGivesTheAppsTokenOnceTheDeviceIdIsActive() throws Exception {
        AppRegisterUtils.saveRegisterBean(PKG, "key", "secret", "token-1", new JSONObject(), 0, "sign");
        assertEquals(210, call(cb -> binder.register(params(PKG, "sign"), cb)).code);

        DeviceIdManager.Holder.getInstance().activationListener.onConnected();
        Response response = call(cb -> binder.register(params(PKG, "sign"), cb));
        assertEquals(0, response.code);
        assertEquals("token-1", response.data.getString("token"));
    }

    /** request deletes the app's stored token; with none stored it answers 207. */
    @Test
    public void requestDeletesTheAppsToken() throws Exception {
        DeviceIdManager.Holder.getInstance().activationListener.onConnected();
        AppRegisterUtils.saveRegisterBean(PKG, "key", "secret", "token-1", new JSONObject(), 0, "sign");
        assertEquals(0, call(cb -> binder.request(params(PKG, "sign"), cb)).code);
        assertNull(AppRegisterUtils.getTokenFromLocal(PKG, 0));
        assertEquals(207, call(cb -> binder.request(params(PKG, "sign"), cb)).code);
    }

    /** A package not of the calling uid (211) or a missing sign (207) is refused, and no token is handed out. */
    @Test
    public void refusesAnotherAppsPackageAndMissingParams() throws Exception {
        DeviceIdManager.Holder.getInstance().activationListener.onConnected();
        AppRegisterUtils.saveRegisterBean("com.example.other", "key", "secret", "token-2", new JSONObject(), 0, "sign");
        Response other = call(cb -> binder.register(params("com.example.other", "sign"), cb));
        assertEquals(211, other.code);
        assertNull(other.data.getString("token"));
        assertEquals(207, call(cb -> binder.register(params(PKG, ""), cb)).code);
    }

    /** The token the server gives for a register (params carry no extra) is stored for the next call. */
    @Test
    public void serverTokenIsStored() {
        ApiResult result = new ApiResult();
        result.setContent("token-3");
        AppRegisterManager.handleRegisterResult(PKG, 0, "key", "secret", new RegisterParams().getExtra(), "sign", null, result);
        assertEquals("token-3", AppRegisterUtils.getTokenFromLocal(PKG, 0));
    }
}
