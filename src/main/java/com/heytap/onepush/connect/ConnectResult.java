/*
 * A Boolean Result2 that pairs a success flag with an ErrorMessage built from a text and an
 * optional cause. getErrorCode turns the result into a number, and isConnectionAborted and
 * toString build on it.
 */
package com.heytap.onepush.connect;

import app.util6.ErrorMessage;
import app.util6.Result2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 描    述: 连接处理结果
 */
public class ConnectResult extends Result2<Boolean> {

    public static final String ABORT_MESSAGE = "Software caused connection abort";

    public ConnectResult(boolean isSuccess, @NonNull String errorMessage) {
        this(isSuccess, errorMessage, null);
    }

    public ConnectResult(boolean isSuccess, @NonNull String errorMessage, @Nullable Throwable cause) {
        super(isSuccess, new ErrorMessage(errorMessage, cause));
    }

    /**
     * 异常情况，原因
     */
    public static ConnectResult failure(@NonNull String errMsg) {
        return new ConnectResult(false, errMsg);
    }

    /**
     * 异常情况，原因
     */
    public static ConnectResult fromThrowable(Throwable throwable) {
        return new ConnectResult(false, "", throwable);
    }

    /**
     * 成功
     */
    public static ConnectResult success() {
        return new ConnectResult(true, "", null);
    }

    /**
     * 获取错误代码
     */
    public int getErrorCode() {
        // The checks run in order. Success gives 0. The abort text in either the message or the
        // cause's message gives -1. Any other cause gives 2, and a message alone gives 1. For
        // example, fromThrowable with the abort text returns -1, while failure("timeout") returns
        // 1.
        if (isSuccess()) {
            return 0;
        }

        String message = getErrorMessage();
        if (message != null && message.contains(ABORT_MESSAGE)) {
            // 网络切换断开
            return -1;
        }

        Throwable throwable = getCause();
        if (throwable != null) {
            String cause = throwable.getMessage();
            if (cause != null && cause.contains(ABORT_MESSAGE)) {
                // 网络切换断开
                return -1;
            }
            return 2;
        }
        return 1;
    }

    /**
     * 网络切换原因
     */
    public boolean isConnectionAborted() {
        return getErrorCode() == -1;
    }

    public boolean isSuccess() {
        // A null value counts as failure, not as an error.
        return Boolean.TRUE.equals(value);
    }

    @NonNull
    @Override
    public String toString() {
        if (isSuccess()) {
            return "success!";
        }
        return error.buildMessage();
    }
}
