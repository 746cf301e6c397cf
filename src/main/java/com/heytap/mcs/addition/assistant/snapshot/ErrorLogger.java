package com.heytap.mcs.addition.assistant.snapshot;

import app.log.McsLog;

/**
 * 错误日志工具类
 * 用于统一处理异常日志记录
 */
public final class ErrorLogger {

    /**
     * 记录异常日志
     *
     * @param e      异常对象
     * @param sb     StringBuilder用于拼接消息
     * @param subTag 子标签
     */
    public static void logException(Exception e, StringBuilder sb, String subTag) {
        // A null message is appended as the text "null". The caller's builder is changed and keeps
        // the appended message.
        sb.append(e.getMessage());
        McsLog.errorTagged(subTag, sb.toString());
    }

    public static void logError(Throwable e, StringBuilder sb, String subTag) {
        sb.append(e.getMessage());
        McsLog.errorTagged(subTag, sb.toString());
    }

    /**
     * Logs the message followed by the exception's message.
     */
    public static void log(String message, Throwable e, String subTag) {
        McsLog.errorTagged(subTag, message + e.getMessage());
    }
}
