package app.push.dispatch;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.onepush.message.bean.CallkitMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.TaldalorMessage;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.message.bean.VoipMessage;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.welsaria.MessageProcessProxy;
import app.push.PushMessageHandler;
import app.push.dispatch2.MessageManager;
import app.push.notify.VoipNotificationHelper;

/**
 * 消息转发代理,实现PushMessageHandler接口,
 * 将OnePush的各类消息转换后提交处理,并通过回调返回转发结果
 * postXXX()-将消息提交到对应的处理模块
 */
public class MessageTransmitProxy implements PushMessageHandler {
    // 日志标签
    public static final String TAG = "MessageTransmitProxy";
    // 调试开关
    public static final boolean DEBUG = true;

    public MessageTransmitProxy() {
    }

    // 带参构造方法,参数未使用
    public MessageTransmitProxy(int i) {
    }

    /**
     * 异步提交CallKit消息
     *
     * @param message         消息对象
     * @param requestId       请求ID
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调
     */
    @Override
    public void onCallkitMessage(CallkitMessage message, String requestId, int messagePathType,
                                 ResultCallback resultCallback) {
        // 使用线程池异步处理消息
        ThreadPools.runAsync(() -> postCallkitMessage(message, messagePathType, resultCallback, requestId));
    }

    /**
     * 异步提交OpenPush消息
     *
     * @param message        消息对象
     * @param requestId      请求ID
     * @param resultCallback 转发结果回调
     */
    @Override
    public void onTaldalorMessage(TaldalorMessage message, String requestId, ResultCallback resultCallback) {
        // Returns at once; the callback later fires on a pool thread, not on the caller's thread.
        ThreadPools.runAsync(() -> postTaldalorMessage(message, resultCallback, requestId));
    }

    /**
     * 异步提交透传消息
     *
     * @param message         消息对象
     * @param requestId       请求ID
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调
     */
    @Override
    public void onSptMessage(SptMessage message, String requestId, int messagePathType,
                             ResultCallback resultCallback) {
        // Returns at once; the callback fires later on a ThreadPools thread.
        ThreadPools.runAsync(() -> postSptMessage(message, messagePathType, resultCallback, requestId));
    }

    /**
     * 异步提交通知消息
     *
     * @param message         消息对象
     * @param requestId       请求ID
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调
     */
    @Override
    public void onNotificationMessage(NotificationMessage message, String requestId, int messagePathType,
                                      ResultCallback resultCallback) {
        // Returns at once; the callback fires later on a ThreadPools thread.
        ThreadPools.runAsync(() -> postNotificationMessage(message, messagePathType, resultCallback, requestId));
    }

    /**
     * 静态方法:分发CallKit消息
     *
     * @param message         CallKit消息对象
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     */
    public static void dispatchCallkitMessage(CallkitMessage message, int messagePathType, ResultCallback resultCallback,
                                              String requestId) {
        // Unlike onCallkitMessage, this runs synchronously on the caller's thread.
        postCallkitMessage(message, messagePathType, resultCallback, requestId);
    }

    /**
     * 静态方法:分发OpenPush消息
     *
     * @param message        OpenPush消息对象
     * @param resultCallback 转发结果回调接口
     * @param requestId      请求ID
     */
    public static void dispatchTaldalorMessage(TaldalorMessage message, ResultCallback resultCallback,
                                            String requestId) {
        postTaldalorMessage(message, resultCallback, requestId);
    }

    /**
     * 静态方法:分发数据消息
     *
     * @param message         数据消息对象
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     */
    public static void dispatchSptMessage(SptMessage message,
                                          int messagePathType, ResultCallback resultCallback, String requestId) {
        postSptMessage(message, messagePathType, resultCallback, requestId);
    }

    /**
     * 静态方法:分发语音消息
     *
     * @param message         语音消息对象
     * @param insertResult    是否按匹配到的取消消息处理
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     * @param messagePathType 消息路径类型
     */
    public static void dispatchVoipMessage(VoipMessage message, boolean insertResult, ResultCallback resultCallback, String requestId, int messagePathType) {
        postVoipMessageToMcs(message, insertResult, resultCallback, requestId, messagePathType);
    }

    /**
     * 静态方法:分发通知消息
     *
     * @param message         通知消息对象
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     */
    public static void dispatchNotificationMessage(NotificationMessage message,
                                                   int messagePathType, ResultCallback resultCallback, String requestId) {
        postNotificationMessage(message, messagePathType, resultCallback, requestId);
    }

    /**
     * 将CallKit消息转换后提交处理,并回调结果
     *
     * @param message         CallKit消息对象
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     */
    public static void postCallkitMessage(CallkitMessage message,
                                          int messagePathType, ResultCallback resultCallback, String requestId) {
        // Starts false, so a failure in conversion or submission is reported as false and the
        // callback still fires once.
        boolean result = false;
        try {
            result = MessageProcessProxy.addCallkitDataMessage(AppContextHolder.getContext(),
                    MessageConverter.convertCallkitMessage(message), messagePathType);
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "error happened in postCallkitMessage: " + e.getMessage());
        }
        // The callback is optional; with null the outcome is only visible in the log.
        if (resultCallback != null) {
            resultCallback.onResult(requestId, result);
        }
    }

    /**
     * 将透传消息转换后提交处理,并回调结果
     *
     * @param message         数据消息对象
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     */
    public static void postSptMessage(SptMessage message,
                                      int messagePathType, ResultCallback resultCallback,
                                      String requestId) {
        boolean result = false;
        try {
            result = MessageProcessProxy.addSptDataMessage(AppContextHolder.getContext(), MessageConverter.convertSptMessage(message), messagePathType);
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "error happened in postSptMessage: " + e.getMessage());
        }
        // 回调转发结果
        if (resultCallback != null) {
            resultCallback.onResult(requestId, result);
        }
    }

    /**
     * 将OpenPush消息交给消息管理器处理,并回调结果
     *
     * @param message        OpenPush消息对象
     * @param resultCallback 转发结果回调接口
     * @param requestId      请求ID
     */
    public static void postTaldalorMessage(TaldalorMessage message, ResultCallback resultCallback,
                                        String requestId) {
        boolean result = false;
        try {
            // Catches Throwable rather than Exception, so Errors raised while sending also end as
            // a false result.
            result = MessageManager.getInstance().sendRawData(message.getTaldalorType(),
                    message.getData(), message.getDefaultNotifyId());
        } catch (Throwable e) {
            Logger2.errorWithTagPlain(TAG, "onMessageReceiveFromWelsaria error: " + e);
        }
        // 回调转发结果
        if (resultCallback != null) {
            resultCallback.onResult(requestId, result);
        }
    }


    /**
     * 将通知消息转换后提交处理,并回调结果
     *
     * @param message         通知消息对象
     * @param messagePathType 消息路径类型
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     */
    public static void postNotificationMessage(NotificationMessage message, int messagePathType,
                                               ResultCallback resultCallback, String requestId) {
        boolean result = false;
        try {
            result = MessageProcessProxy.addSptNotificationMessage(AppContextHolder.getContext(), MessageConverter.convertNotificationMessage(message), messagePathType);
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "error happened in postNotificationMessage: " + e.getMessage());
        }
        // 回调转发结果
        if (resultCallback != null) {
            resultCallback.onResult(requestId, result);
        }
    }

    /**
     * 将语音消息转换后提交处理,并回调结果
     * <p>
     * 主叫取消且未匹配时提交取消消息,否则提交通知消息
     *
     * @param message         语音消息对象
     * @param insertResult    是否按匹配到的取消消息处理
     * @param resultCallback  转发结果回调接口
     * @param requestId       请求ID
     * @param messagePathType 消息路径类型
     */
    public static void postVoipMessageToMcs(VoipMessage message, boolean insertResult,
                                            ResultCallback resultCallback, String requestId, int messagePathType) {
        // Every path ends in exactly one callback: the early return below or the common one at the
        // end.
        boolean result = false;
        try {
            Context context = AppContextHolder.getContext();
            NotificationMessage2 mcsMsg = MessageConverter.convertVoipMessage(message);

            // 主叫取消
            if (message.isCallerCancel()) {
                // A caller cancel with the flag false becomes a cancel message targeting the
                // notification ID; the flag true leads to a missed-call notification instead.
                if (!insertResult) {
                    // 将取消消息转换为针对对应通知的取消消息提交
                    VoipCancelMessage cancelMessage = new VoipCancelMessage();
                    cancelMessage.notifyId = mcsMsg.messageId;
                    cancelMessage.packageName = mcsMsg.appPackage;
                    // The "_cancel" suffix keeps the cancel message's IDs distinct from the call
                    // message it targets.
                    cancelMessage.globalId = mcsMsg.globalId + "_cancel";
                    cancelMessage.setMessageId(mcsMsg.getMessageId() + "_cancel");
                    // The target is the notify ID as a string, not the message ID.
                    cancelMessage.targetMessageId = "" + mcsMsg.notifyId;
                    cancelMessage.notifyChannel = mcsMsg.getUserId();
                    Logger2.verboseWithTag(TAG, "match call message, cancel and trans notification");
                    result = MessageProcessProxy.addVoipCancelMessage(context, cancelMessage);
                    if (resultCallback != null) {
                        resultCallback.onResult(requestId, result);
                    }
                    // Required: falling through would also post the call notification and fire the
                    // callback a second time.
                    return;
                }
                // 未匹配到语音消息,直接展示通知
                mcsMsg = VoipNotificationHelper.buildMissedMessage(context, mcsMsg, 3);
                Logger2.verboseWithTag(TAG, "not match voip message, just show notification");
            }
            result = MessageProcessProxy.addSptNotificationMessage(context, mcsMsg, messagePathType);
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "error happened in postVoipMessageToMcs: " + e.getMessage());
        }
        // 回调转发结果
        if (resultCallback != null) {
            resultCallback.onResult(requestId, result);
        }
    }

    /**
     * 处理语音消息并异步提交
     *
     * @param message         语音消息对象
     * @param requestId       请求ID
     * @param messagePathType 消息路径类型
     * @param insertResult    插入结果
     * @param resultCallback  转发结果回调接口
     * @return 如果消息被提交处理,返回true
     */
    @Override
    public boolean onVoip(VoipMessage message, String requestId, int messagePathType, boolean insertResult,
                          ResultCallback resultCallback) {
        // When false is returned nothing is posted and the callback is never invoked; the caller
        // must report the result itself.
        boolean result = false;
        try {
            boolean cancelAction = message.isCallerCancel();
            Logger2.debugWithTag(TAG, "postVoipMessage insertResult: " + insertResult + ", isCancelAction: " + cancelAction);
            // 插入成功或为取消消息时异步提交
            if (insertResult || cancelAction) {
                // True only means the message was queued; the real outcome arrives through the
                // callback.
                result = true;
                // The flag is true only for a cancel with insertResult true; for non-cancel
                // messages it is ignored downstream.
                postVoipMessageAsync(message, requestId, messagePathType, cancelAction && insertResult, resultCallback);
            }
        } catch (Exception e) {
            Logger2.errorWithTagAndCausePlain(TAG, "handleVoipMessage", e);
        }
        return result;
    }

    /**
     * 异步提交语音消息
     *
     * @param message          语音消息对象
     * @param requestId        请求ID
     * @param messagePathType  消息路径类型
     * @param cancelIsCallAway 是否为已插入的取消消息
     * @param resultCallback   转发结果回调接口
     */
    public final void postVoipMessageAsync(VoipMessage message, String requestId, int messagePathType, boolean cancelIsCallAway,
                                           ResultCallback resultCallback) {
        ThreadPools.runAsync(() -> postVoipMessageToMcs(message, cancelIsCallAway, resultCallback, requestId, messagePathType));
    }
}
