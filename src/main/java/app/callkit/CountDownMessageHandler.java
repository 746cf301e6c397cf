/*
 * Validates an incoming seedling message that carries countdown data, then routes it by its
 * operation code to the CountdownManager singleton to start, update, finish or interrupt a
 * countdown. processMessage reads every field first and refuses the message if the countdown info
 * or any required string is missing; otherwise it calls exactly one handler. Only the start path
 * forwards the intent id, policy name, subdomain, Metis event and event code. The other paths pass
 * just the package, activity id, service id and countdown info.
 */
package app.callkit;

import android.text.TextUtils;

import app.log.McsLog;
import app.notification.IntLogHelper;

import com.heytap.mcs.taldalor.model.message.CountDownInfo;
import com.heytap.mcs.taldalor.model.message.SeedlingMessage;

import countdown.CountdownManager;

public class CountDownMessageHandler {
    public static final String TAG = "k";

    // 操作类型定义
    private static final int OP_START = 0;      // 开始
    private static final int OP_UPDATE = 1;     // 更新
    private static final int OP_END = 2;        // 结束
    private static final int OP_CANCEL = 3;     // 中断

    /**
     * 处理通知消息
     * @param packageName 包名
     * @param seedlingMessage 消息内容
     */
    public static void processMessage(String packageName, SeedlingMessage seedlingMessage) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "Processing Seedling Notification Message: " + seedlingMessage);
        }

        if (seedlingMessage == null || seedlingMessage.getCountDownInfo() == null) {
            McsLog.errorTagged(TAG, "LiveViewMessageInfo or CountDownInfo is null, cannot process message.");
            return;
        }

        // The activity id is passed on as the channel id and appears in the handler logs under the
        // label traceId.
        CountDownInfo countDownInfo = seedlingMessage.getCountDownInfo();
        String channelId = seedlingMessage.getActivityId();

        // 从SeedlingMessage对象获取统计参数
        int operation = seedlingMessage.getOperation();
        // All statistic fields are read before dispatch, even though only the start operation uses
        // most of them.
        long intentId = seedlingMessage.getIntentId();
        String serviceId = seedlingMessage.getServiceId();
        String policyName = seedlingMessage.getPolicyName();
        String subdomain = seedlingMessage.getSubdomain();
        String metisEvent = seedlingMessage.getMetisEvent();
        int eventCode = seedlingMessage.getEventCode();

        // 参数校验
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(channelId) ||
            TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(policyName) ||
            TextUtils.isEmpty(subdomain) || TextUtils.isEmpty(metisEvent)) {
            // This check covers every operation, so update, end and cancel messages are also
            // rejected when start-only fields such as policy name or subdomain are empty.
            McsLog.errorTagged(TAG, "Required parameters are missing. Cannot process message. Message = " + seedlingMessage);
            return;
        }

        if (McsLog.logEnabled) {
            IntLogHelper.logWithInt("Processing Seedling Notification operation: ", operation, TAG);
        }

        // Codes 0 to 3 map to start, update, end and interrupt. Any other code, for example 4, is
        // only logged as a warning and reaches no manager call.
        switch (operation) {
            case OP_START:
                startCountDown(packageName, channelId, intentId, serviceId, policyName, subdomain, metisEvent, eventCode, countDownInfo);
                break;
            case OP_UPDATE:
                updateCountDown(packageName, channelId, serviceId, countDownInfo);
                break;
            case OP_END:
                onCountDownEnd(packageName, channelId, serviceId, countDownInfo);
                break;
            case OP_CANCEL:
                onCountDownCancel(packageName, channelId, serviceId, countDownInfo);
                break;
            default:
                if (McsLog.logEnabled) {
                    McsLog.warnLogTagged(TAG, "未知操作类型: " + operation);
                }
                break;
        }
    }

    /**
     * 开始倒计时通知
     *
     * @param packageName   应用包名
     * @param channelId     渠道ID
     * @param intentId      意图ID
     * @param serviceId     服务ID
     * @param policyName    策略名称
     * @param subdomain     子域名
     * @param metisEvent    Metis事件
     * @param eventCode     事件代码
     * @param countDownInfo 倒计时信息
     */
    public static void startCountDown(String packageName, String channelId, long intentId, String serviceId,
                                       String policyName, String subdomain, String metisEvent, int eventCode,
                                       CountDownInfo countDownInfo) {
        // 调用CountdownManager开始倒计时
        CountdownManager.getInstance().startCountdown(packageName, channelId, intentId, serviceId, policyName, subdomain, metisEvent, eventCode, countDownInfo);
        // This debug log is written after the manager call returns, without the isLogEnabled guard
        // used in processMessage.
        McsLog.debugTagged(TAG, "开始倒计时: pkgName=" + packageName + ", traceId=" + channelId);
    }

    /**
     * 更新倒计时通知
     *
     * @param packageName   应用包名
     * @param channelId     渠道ID
     * @param serviceId     服务ID
     * @param countDownInfo 倒计时信息
     */
    public static void updateCountDown(String packageName, String channelId, String serviceId,
                                        CountDownInfo countDownInfo) {
        // 调用CountdownManager更新倒计时
        CountdownManager.getInstance().updateCountdown(packageName, channelId, serviceId, countDownInfo);
        // Update uses the same key fields as start but sends none of the statistic fields.
        McsLog.debugTagged(TAG, "更新倒计时: pkgName=" + packageName + ", traceId=" + channelId);
    }

    /**
     * 倒计时结束通知
     *
     * @param packageName   应用包名
     * @param channelId     渠道ID
     * @param serviceId     服务ID
     * @param countDownInfo 倒计时信息
     */
    public static void onCountDownEnd(String packageName, String channelId, String serviceId, CountDownInfo countDownInfo) {
        // 调用CountdownManager结束倒计时
        CountdownManager.getInstance().finishCountdown(packageName, channelId, serviceId, countDownInfo);
        // End goes to finishCountdown, which is separate from the interrupt path used for cancel.
        McsLog.debugTagged(TAG, "已结束倒计时: pkgName=" + packageName + ", traceId=" + channelId);
    }

    /**
     * 倒计时取消通知
     *
     * @param packageName   应用包名
     * @param channelId     渠道ID
     * @param serviceId     服务ID
     * @param countDownInfo 倒计时信息
     */
    public static void onCountDownCancel(String packageName, String channelId, String serviceId, CountDownInfo countDownInfo) {
        // 调用CountdownManager中断倒计时
        CountdownManager.getInstance().interruptCountdown(packageName, channelId, serviceId, countDownInfo);
        // Cancel maps to interruptCountdown and, like the other handlers, logs unconditionally
        // after the call.
        McsLog.debugTagged(TAG, "已中断倒计时: pkgName=" + packageName + ", traceId=" + channelId);
    }
}
