/*
 * Holds one app_register row. fromCursor copies the appPackage, appKey, appSecret, appSign, token,
 * userId and extra columns into the public fields, which the getters then return. Column lookups
 * throw if the cursor lacks any of these columns, so the query must select all seven.
 */
package com.heytap.onepush.appregister.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's registration with the push service, as stored in the app_register table.
 */
public class AppRegisterBean {
    public String packageName;
    public String appKey;
    public String appSecret;
    public String appSign;
    /**
     * Starts as an empty object, so a row whose extra is null or unparseable still yields a
     * non-null object.
     */
    public JSONObject extra = new JSONObject();
    public String token;
    public int userId;

    /**
     * Reads the columns AppRegisterDbUtil writes; extra that is no JSON object reads as empty.
     */
    public static AppRegisterBean fromCursor(Cursor cursor) {
        AppRegisterBean bean = new AppRegisterBean();
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
        bean.packageName = cursor.getString(cursor.getColumnIndexOrThrow("appPackage"));
        bean.appKey = cursor.getString(cursor.getColumnIndexOrThrow("appKey"));
        bean.appSecret = cursor.getString(cursor.getColumnIndexOrThrow("appSecret"));
        bean.appSign = cursor.getString(cursor.getColumnIndexOrThrow("appSign"));
        bean.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        bean.userId = cursor.getInt(cursor.getColumnIndexOrThrow("userId"));
        String extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));
        // A null column leaves the empty object in place.
        if (extra != null) {
            try {
                bean.extra = new JSONObject(extra);
            } catch (JSONException ignored) {
                // keeps the empty object
            }
        }
        return bean;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppSign() {
        return appSign;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The key, secret, sign and token are left out of this text.
        return "AppRegisterBean{packageName=" + packageName + ", userId=" + userId + ", extra=" + extra + '}';
    }
}
