/*
 * Bound service that hands clients an IAppRegisterService binder whose handleRequest forwards to
 * processRequest, which branches on the action string. For "getToken" it reads the package name
 * and user id from the extras, then returns the locally stored token from AppRegisterUtils under
 * the key "token". For "updateTokens" it asks AppRegisterUtils to refresh tokens. Other actions
 * get an empty Bundle back. onCreate sets up AppContextHolder with the application context, and in
 * the service lifecycle that comes before onBind hands out the binder.
 */
package com.heytap.welsaria.appregister;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.context.AppContextHolder;

import app.log3.Logger2;

import app.register.AppRegisterUtils;

/**
 * AppRegisterService 应用注册服务：
 * 处理应用包名和用户 ID，获取注册 ID 或更新注册信息
 */
public class AppRegisterService extends Service {

    public final static String TAG = "AppRegisterService";

    // 服务动作常量
    public static final String ACTION_GET_TOKEN = "getToken";
    public static final String ACTION_UPDATE_TOKENS = "updateTokens";
    public static final String ACTION_DELETE_TOKENS = "deleteTokens";

    // 服务请求参数
    public static final String EXTRA_PKG_NAME = "pkg_name";
    public static final String EXTRA_USER_ID = "user_id";

    /**
     * Created once per service instance, so every client that binds gets this same binder object.
     */
    public final IBinder binder = new IAppRegisterService.Stub() {
        @Override
        public Bundle handleRequest(String action, Bundle extras) {
            return processRequest(action, extras);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debugWithTag(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        AppContextHolder.init(getApplicationContext());
    }

    /**
     * 处理请求
     *
     * @param action action
     * @param extras extras
     * @return Bundle
     */
    public Bundle processRequest(String action, Bundle extras) {
        Logger2.debugWithTag(TAG, "handleRequest method = " + action + ", extras = " + extras);
        // The result is never null; an empty Bundle means no token was produced. A missing user id
        // reads as 0 through getInt.
        Bundle result = new Bundle();
        if (ACTION_GET_TOKEN.equals(action)) {
            String pkg = extras.getString(EXTRA_PKG_NAME);
            int userId = extras.getInt(EXTRA_USER_ID);
            // A missing or empty package name returns the empty Bundle, with no "token" key.
            if (TextUtils.isEmpty(pkg)) {
                Logger2.errorWithTagPlain(TAG, "pkg is empty");
                return result;
            }
            String token = fetchToken(pkg, userId);
            result.putString("token", token);
        } else if (ACTION_UPDATE_TOKENS.equals(action)) {
            refreshTokens();
        } else if (ACTION_DELETE_TOKENS.equals(action)) {
            String pkg = extras.getString(EXTRA_PKG_NAME);
            extras.getInt(EXTRA_USER_ID);
            if (TextUtils.isEmpty(pkg)) {
                Logger2.errorWithTagPlain(TAG, "pkg is empty");
                return result;
            }
        }
        return result;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.debugWithTag(TAG, "onUnbind");
        // Returning true makes the system call onRebind, not onBind, when clients bind again
        // later.
        return true;
    }

    public final void notifyTokenChanged(String pkg, int userId) {
    }

    public final String fetchToken(String pkg, int userId) {
        return AppRegisterUtils.getTokenFromLocal(pkg, userId);
    }

    public final void refreshTokens() {
        AppRegisterUtils.updateTokensOnDeviceIdChanged();
    }

}
