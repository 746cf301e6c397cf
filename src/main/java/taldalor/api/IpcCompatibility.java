/*
 * Chooses between SdkProcessor and IntentProcessor for SDK intents. dispatchIntent sends an intent
 * to SdkProcessor only when the processor reports support, OpushSwitch.isTaldalorEnabled is false
 * and the intent's type is in SUPPORTED_TYPES. Every other intent goes to
 * IntentProcessor.handleIntentAsync. sendAck skips that check and always builds a type 12312
 * intent for the processor.
 */
package taldalor.api;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import app.log.McsLog;
import pushswitch.OpushSwitch;
import processor.SdkProcessor;

/**
 * IPC兼容层：满足条件的SDK Intent转发到Processor处理
 */
public class IpcCompatibility {
    
    public static final String TAG = "SdkIpcCompatible";

    // 定义需要转发到Processor处理的类型
    public static final String KEY_TYPE = "type";
    public static final List<Integer> SUPPORTED_TYPES =
            Arrays.asList(12312);

    /**
     * 检查Intent类型是否支持Processor处理
     * @param intent 传入的Intent
     * @return 如果支持Processor处理则返回true
     */
    public static boolean isSdkIpcType(Intent intent) {
        // A null intent gets 12287, which is not in SUPPORTED_TYPES, so it is never routed to the
        // processor; the log shows the type minus 12288, e.g. 24 for 12312.
        int type = 12287;
        if (intent != null) {
            type = intent.getIntExtra(KEY_TYPE, 12288);
        }
        McsLog.debugTagged(TAG, "Handle relative-type: " +
                (type - 12288));
        // 检查是否为支持的类型
        return SUPPORTED_TYPES.contains(type);
    }
    
    /**
     * 分发Intent
     * 根据Processor可用性和类型支持自动选择处理方式
     * @param context 应用上下文
     * @param intent 传入的Intent
     * @param isFromMcs 是否来自MCS
     */
    public static void dispatchIntent(Context context, Intent intent, boolean isFromMcs) {
        // Without a context neither path can run, so the intent is dropped.
        if (context == null) {
            return;
        }
        
        // 检查是否应该使用Processor
        if (shouldUseProcessor(intent)) {
            SdkProcessor.Provider.get().process(intent, true);
        } else {
            // 回退到原有的IntentProcessor处理
            IntentProcessor.getInstance(context).handleIntentAsync(intent, isFromMcs);
        }
    }
    
    /**
     * 构造ACK的Intent并交给Processor处理
     * @param messageId 消息ID
     * @param appPackage 应用包名
     * @param registerId 注册ID
     * @param ackType 确认类型
     * @param userId 用户ID
     */
    public static void sendAck(String messageId, String appPackage, String registerId,
                                          int ackType, int userId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, 12312);
        intent.putExtra("messageID", messageId);
        intent.putExtra("appPackage", appPackage);
        intent.putExtra("regId", registerId);
        intent.putExtra("ack_type", ackType);
        intent.putExtra("userId", userId);
        SdkProcessor.Provider.get().process(intent, true);
    }
    
    /**
     * 检查Processor是否可用且支持IPC处理
     * @return 如果Processor可用且OPush未启用则返回true
     */
    public static boolean isProcessorSupported() {
        boolean isProcessorAvailable = SdkProcessor.Provider.get().isSupported();
        boolean isTaldalorEnabled = OpushSwitch.isTaldalorEnabled();

        McsLog.debugTagged(TAG, "Handle processor support: " + isProcessorAvailable + ", TaldaLor enabled: " + isTaldalorEnabled);
        // Processor use is off whenever the Taldalor switch is on, even if the processor itself is
        // supported.
        return isProcessorAvailable && !isTaldalorEnabled;
    }
    
    /**
     * 判断是否应该使用Processor处理
     * @param intent 要检查的Intent
     * @return 如果应该使用Processor则返回true
     */
    public static boolean shouldUseProcessor(Intent intent) {
        // isProcessorSupported runs for every intent and logs, while isSdkIpcType is evaluated
        // only when the processor is supported.
        return isProcessorSupported() && isSdkIpcType(intent);
    }
}
