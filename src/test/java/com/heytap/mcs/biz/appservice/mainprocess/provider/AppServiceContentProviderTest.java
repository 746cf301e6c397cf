package com.heytap.mcs.biz.appservice.mainprocess.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppServiceContentProviderTest {

    private static final Uri URI = Uri.parse("content://com.heytap.mcs.AppServiceContentProvider");

    /** An SDK app's registration inserted through the provider is read back, decrypted, and then deleted. */
    @Test
    public void registrationInsertedIsReadBackAndDeleted() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle insert = new Bundle();
        insert.putString("appRegister", new JSONObject().put("appKey", "key").put("appSecret", "secret")
                .put("appPackage", "com.example.sdkapp").put("registerID", "reg-1").put("userId", 0).toString());
        long count = resolver.call(URI, "getAppRegisterCount", null, new Bundle()).getLong("queryData");
        assertTrue(resolver.call(URI, "insertAppRegister", null, insert).getBoolean("queryData"));
        assertEquals(count + 1, resolver.call(URI, "getAppRegisterCount", null, new Bundle()).getLong("queryData"));

        Bundle query = new Bundle();
        query.putString("appPackage", "com.example.sdkapp");
        query.putBoolean("needEncrypt", true);
        JSONObject read = new JSONObject(resolver.call(URI, "getAppRegister", null, query).getString("queryData"));
        assertEquals("reg-1", read.getString("registerID"));
        assertEquals("secret", read.getString("appSecret"));

        assertTrue(resolver.call(URI, "deleteAppRegister", null, query).getBoolean("queryData"));
        assertFalse(resolver.call(URI, "getAppRegister", null, query).containsKey("queryData"));
    }

    /** An app with both a registration and a config is collected once, and every collected entry is one. */
    @Test
    public void registeredAppWithConfigIsCollectedOnce() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle insert = new Bundle();
        insert.putString("appRegister", new JSONObject().put("appKey", "key").put("appSecret", "secret")
                .put("appPackage", "com.example.configured").put("registerID", "reg-2").put("userId", 0).toString());
        assertTrue(resolver.call(URI, "insertAppRegister", null, insert).getBoolean("queryData"));
        Bundle config = new Bundle();
        config.putString("extraParamData", new JSONObject().put("appPackage", "com.example.configured").put("userId", 0).toString());
        resolver.call(URI, "insertAppConfig", null, config);

        String[] collected = resolver.call(URI, "getAppConfigCollection", null, new Bundle()).getStringArray("queryData");
        int configured = 0;
        for (String entry : collected) {
            assertNotNull(entry);
            if ("com.example.configured".equals(new JSONObject(entry).getString("appPackage"))) {
                configured++;
            }
        }
        assertEquals(1, configured);
    }
}
