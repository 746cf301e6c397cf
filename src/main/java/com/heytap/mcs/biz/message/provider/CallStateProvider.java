/*
 * Receives call-state reports through ContentProvider.call(). The query, insert, update, delete
 * and getType methods are stubs, and only the notifyCallState method is handled. call() checks the
 * method name and extras, handleCallStateNotification reads and validates the Bundle keys, and
 * processCallState picks a per-state handler that sends statistics events through StatisticUtil.
 * The caller gets back a Bundle whose result key is 0 on success or -1 on any rejection or
 * exception; the error text is logged, not returned. No state is kept between calls.
 */
package com.heytap.mcs.biz.message.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;

import java.util.HashMap;

import app.log.McsLog;

import modeswitch.McsDebugger;

import util.misc.BundleFactory;

import util.misc.ExceptionMessages;

/**
 * 通话状态Provider
 * 用于接收操作端的通话状态通知
 */
public class CallStateProvider extends ContentProvider {

    // Provider authority
    public static final String AUTHORITY = "com.push.call.state.push_provider";

    // 方法名
    public static final String METHOD_NOTIFY_CALL_STATE = "notifyCallState";

    // Bundle参数键
    public static final String KEY_CALL_STATE = "callState";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_PACKAGE_NAME = "packageName";

    // 返回值键
    public static final String KEY_RESULT = "result";

    // 通话状态值
    public static final int CALL_STATE_ANSWER = 1;
    public static final int CALL_STATE_HANGUP = 2;
    public static final int CALL_STATE_REJECT = 3;
    public static final int CALL_STATE_INCOMING = 4;
    /**
     * INTERRUPT is the top of the accepted range 1 to 5, and handleCallStateNotification rejects
     * values outside ANSWER..INTERRUPT, so adding a state means changing that check and both
     * switches.
     */
    public static final int CALL_STATE_INTERRUPT = 5;

    // 返回值
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = -1;

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The data methods return null or 0, and all real work goes through call().
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        if (McsLog.isLogEnabled()) {
            McsLog.debug("CallStateProvider--call method: " + method + ", arg: " + arg);
        }

        // 检查method
        if (!METHOD_NOTIFY_CALL_STATE.equals(method)) {
            // Any other method name, including null, fails here before extras are read.
            McsLog.errorWithLineTag("CallStateProvider--unknown method: " + method);
            return createErrorResult("Unknown method: " + method);
        }

        // 检查extras
        if (extras == null) {
            // A null Bundle is rejected before any key is read.
            McsLog.errorWithLineTag("CallStateProvider--extras is null");
            return createErrorResult("Extras is null");
        }

        // 处理通话状态通知
        return handleCallStateNotification(extras);
    }

    /**
     * 处理通话状态通知
     */
    private Bundle handleCallStateNotification(Bundle extras) {
        // The try covers reading, validation and dispatch, and any exception becomes a failed
        // result with its message logged.
        try {
            // 解析参数
            int callState = extras.getInt(KEY_CALL_STATE, -1);
            // Missing keys fall back to defaults: callState -1 fails the range check below, an
            // empty messageId or packageName fails its own check, and an absent description stays
            // empty.
            String description = extras.getString(KEY_DESCRIPTION, "");
            String messageId = extras.getString(KEY_MESSAGE_ID, "");
            String packageName = extras.getString(KEY_PACKAGE_NAME, "");
            // isWorkable is only written to the debug status and the log; it does not change
            // handling.
            boolean isWorkable = extras.getBoolean("isWorkable", false);

            McsDebugger.putStatus("client", "CallStateProvider - 读取到isWorkable参数: " + isWorkable);

            if (McsLog.isLogEnabled()) {
                McsLog.debug("CallStateProvider--handleCallStateNotification: " +
                        "callState=" + callState + ", description=" + description +
                        ", messageId=" + messageId + ", packageName=" + packageName +
                        ", isWorkable=" + isWorkable);
            }

            // 验证callState
            if (callState < CALL_STATE_ANSWER || callState > CALL_STATE_INTERRUPT) {
                // For example, callState 0 or 6 lands here and the caller gets result -1.
                McsLog.errorWithLineTag("CallStateProvider--invalid callState: " + callState);
                return createErrorResult("Invalid callState: " + callState);
            }

            // 验证messageId和packageName
            if (TextUtils.isEmpty(messageId)) {
                McsLog.errorWithLineTag("CallStateProvider--messageId is empty");
                return createErrorResult("MessageId is empty");
            }

            // packageName must be present, although the handlers only use it in log lines.
            if (TextUtils.isEmpty(packageName)) {
                McsLog.errorWithLineTag("CallStateProvider--packageName is empty");
                return createErrorResult("PackageName is empty");
            }

            // 根据callState处理不同的事件
            processCallState(callState, description, messageId, packageName);

            // This reads the logEnabled field directly, unlike the isLogEnabled() checks
            // elsewhere.
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "CallStateProvider received: state=" +
                        getCallStateString(callState) + ", msgId=" + messageId + ", pkg=" + packageName);
            }

            // Success is returned once the handler has run, because failures inside the reporting
            // methods are caught there and do not reach this point.
            return createSuccessResult();

        } catch (Exception e) {
            McsLog.errorTaggedThrowable("CallStateProvider--handleCallStateNotification exception", e);
            return createErrorResult(ExceptionMessages.appendMessage(e, new StringBuilder("Exception: ")));
        }
    }

    /**
     * 获取通话状态字符串
     */
    private String getCallStateString(int callState) {
        // Used only for the debug status line; the default branch formats the raw number.
        switch (callState) {
            case CALL_STATE_ANSWER:
                return "ANSWER";
            case CALL_STATE_HANGUP:
                return "HANGUP";
            case CALL_STATE_REJECT:
                return "REJECT";
            case CALL_STATE_INCOMING:
                return "INCOMING";
            case CALL_STATE_INTERRUPT:
                return "INTERRUPT";
            default:
                return "UNKNOWN(" + callState + ")";
        }
    }

    /**
     * 处理通话状态
     */
    private void processCallState(int callState, String description, String messageId, String packageName) {
        // For example, callState 3 goes to handleCallRejected, which sends a push_click event with
        // click_button_type callkit_rejected and then a push_voip_incoming event with result
        // success.
        switch (callState) {
            case CALL_STATE_ANSWER:
                handleCallAnswered(messageId, packageName);
                break;

            case CALL_STATE_HANGUP:
                handleCallHangup(messageId, packageName);
                break;

            case CALL_STATE_REJECT:
                handleCallRejected(messageId, packageName);
                break;

            case CALL_STATE_INCOMING:
                handleCallIncoming(messageId, packageName);
                break;

            case CALL_STATE_INTERRUPT:
                handleCallInterrupted(messageId, packageName, description);
                break;

            default:
                McsLog.errorWithLineTag("CallStateProvider--unknown callState: " + callState);
                break;
        }
    }

    /**
     * 处理通话接通
     */
    private void handleCallAnswered(String messageId, String packageName) {
        // Answer, hangup and reject each send a click event followed by a success result event;
        // they differ only in the click type.
        McsLog.debug("CallStateProvider--call answered: " + messageId + ", " + packageName);
        // 通话接通，上报点击事件和结果事件
        reportCallKitClickEvent(messageId, "callkit_answered");
        reportCallResultEvent(messageId, "success");
    }

    /**
     * 处理通话挂断
     */
    private void handleCallHangup(String messageId, String packageName) {
        McsLog.debug("CallStateProvider--call hangup: " + messageId + ", " + packageName);
        // 通话挂断，上报点击事件和结果事件
        reportCallKitClickEvent(messageId, "callkit_disconnect");
        reportCallResultEvent(messageId, "success");
    }

    /**
     * 处理来电拒绝
     */
    private void handleCallRejected(String messageId, String packageName) {
        McsLog.debug("CallStateProvider--call rejected: " + messageId + ", " + packageName);
        // 来电拒绝，上报点击事件和结果事件
        reportCallKitClickEvent(messageId, "callkit_rejected");
        reportCallResultEvent(messageId, "success");
    }

    /**
     * 处理来电
     */
    private void handleCallIncoming(String messageId, String packageName) {
        McsLog.debug("CallStateProvider--call incoming: " + messageId + ", " + packageName);
        // An incoming call sends only the result event, with no click event.
        reportCallResultEvent(messageId, "success");
    }

    /**
     * 处理来电中断
     */
    private void handleCallInterrupted(String messageId, String packageName, String description) {
        // Interrupted is the only state reported as failed, and the only one that uses
        // description, which goes only into the log.
        McsLog.errorWithLineTag("CallStateProvider--call interrupted: " + messageId + ", " + packageName + ", reason: " + description);
        reportCallResultEvent(messageId, "failed");
    }

    /**
     * 上报CallKit点击事件
     *
     * @param messageId 消息ID
     * @param clickType 点击类型
     */
    private void reportCallKitClickEvent(String messageId, String clickType) {
        // The try keeps a statistics failure from reaching handleCallStateNotification, so the
        // caller still gets success.
        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("click_button_type", clickType);
            eventMap.put("message_id", messageId);
            // Both event kinds carry the same message_path_type value alongside message_id.
            eventMap.put("message_path_type", "welsaria");

            // Click events go through statisticEventMessage, while result events use
            // statisticEventApp.
            StatisticUtil.statisticEventMessage(getContext(), "push_click", eventMap);

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("CallStateProvider", "CallKit click event reported: " + clickType + ", messageId=" + messageId);
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("CallStateProvider--reportCallKitClickEvent exception", e);
        }
    }

    /**
     * 上报通话结果事件
     *
     * @param messageId 消息ID
     * @param result    结果（success/failed）
     */
    private void reportCallResultEvent(String messageId, String result) {
        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("result", result);
            eventMap.put("message_id", messageId);
            eventMap.put("message_path_type", "welsaria");

            StatisticUtil.statisticEventApp(getContext(), "push_voip_incoming", eventMap);

        } catch (Exception e) {
            McsLog.errorTaggedThrowable("CallStateProvider--reportCallResultEvent exception", e);
        }
    }

    /**
     * 创建成功结果
     */
    private Bundle createSuccessResult() {
        // The success Bundle carries only the result key, set to 0.
        return BundleFactory.createBundle(KEY_RESULT, RESULT_SUCCESS);
    }

    /**
     * 创建错误结果
     */
    private Bundle createErrorResult(String errorMessage) {
        // errorMessage is only logged, and only when logging is on; the returned Bundle holds just
        // result -1.
        Bundle result = BundleFactory.createBundle(KEY_RESULT, RESULT_FAILED);
        if (McsLog.isLogEnabled()) {
            McsLog.errorWithLineTag("CallStateProvider--error: " + errorMessage);
        }
        return result;
    }
}
