/*
 * Builds an AppMessage from a wrapped push message that carries a broadcast payload. For any other
 * input it returns null. parse checks the input's type and that the broadcast part is present,
 * then hands off to parseBroadcastMessage. That method copies each field present on the broadcast
 * task onto a fresh AppMessage. The task's app package name goes to appId, while the push task id,
 * as text, goes to packageName.
 */
package push.parser;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.push.proto.PushProto;
import com.google.protobuf.ProtocolStringList;

import app.log.McsLog;
import packageutil.PackageHelper;

/**
 * 解析广播消息
 */
public class BroadcastMessageParser implements MessageParser {

    public BroadcastMessageParser() {
    }

    /**
     * The int argument is not used; both constructors leave the parser with no state.
     */
    public BroadcastMessageParser(int i) {
    }

    @Override
    public <T> BaseMessage2 parse(T t) {
        if (t instanceof PushProto.IPushMessage) {
            PushProto.IPushMessage pushMessage = (PushProto.IPushMessage) t;
            if (pushMessage.hasBroadcastPushMessage()) {
                return parseBroadcastMessage(pushMessage);
            }
        }
        return null;
    }

    /**
     * Returns null when the broadcast message has no task, even if it carries a message id.
     * Otherwise, any field absent from the task keeps the AppMessage default.
     */
    private BaseMessage2 parseBroadcastMessage(PushProto.IPushMessage pushMessage) {
        PushProto.BroadcastPushMessage message = pushMessage.getBroadcastPushMessage();
        BaseMessage2 messageResult = null;
        if (message.hasBroadcastPushTask()) {
            PushProto.BroadcastPushTask task = message.getBroadcastPushTask();
            AppMessage appMessage = new AppMessage();
            if (message.hasMessageId()) {
                appMessage.setMessageId(message.getMessageId());
            }
            if (task.hasAppPackageName()) {
                appMessage.appId = task.getAppPackageName();
            }
            if (task.getRestrictedPackageNameCount() > 0) {
                ProtocolStringList list = task.getRestrictedPackageNameList();
                // PackageHelper receives appId as just set, which is unset if the task had no app
                // package, and its result replaces appId outright.
                String pkg = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), appMessage.appId, list);
                appMessage.appId = pkg;
            }
            if (task.hasBalanceTime()) {
                appMessage.balanceTime = (int) task.getBalanceTime();
            }
            if (task.hasContent()) {
                appMessage.content = task.getContent();
            }
            if (task.hasEndDate()) {
                appMessage.endDate = task.getEndDate();
            }
            if (task.hasStartDate()) {
                appMessage.startDate = task.getStartDate();
            }
            if (task.hasPushTaskId()) {
                // String concatenation turns the task id into text, so a task id of 42 becomes
                // "42".
                appMessage.packageName = "" + task.getPushTaskId();
            }
            if (task.hasTimeRanges()) {
                appMessage.setTimeRanges(task.getTimeRanges());
            }
            if (task.hasTitle()) {
                appMessage.title = task.getTitle();
            }
            if (task.hasMsgRule()) {
                appMessage.rule = task.getMsgRule();
            }
            if (task.hasForcedDelivery()) {
                // Flags are stored as ints: true becomes 1, false becomes 0. The same holds for
                // distinctByContent below.
                appMessage.forcedDelivery = task.getForcedDelivery() ? 1 : 0;
            }
            if (task.hasDistinctByContent()) {
                appMessage.distinctByContent = task.getDistinctByContent() ? 1 : 0;
            }
            if (task.hasNotifyId()) {
                appMessage.notifyId = task.getNotifyId();
            }
            if (task.hasShowTtl()) {
                appMessage.showTtl = task.getShowTtl();
            }
            messageResult = appMessage;
            if (McsLog.isLogEnabled()) {
                McsLog.debug("parseAppMessage--message:" + appMessage.toString());
            }
        }
        return messageResult;
    }

}
