/*
 * Turns incoming push payloads into message objects and routes each one through checks to storage,
 * command handling or a drop. There are three entry points: a Base64 string, an MQTT publish
 * packet, or a typed byte array with a retry count. Each entry point runs every parsed item
 * through the shared parsers list, and each non-null result goes to dispatchMessage.
 * dispatchMessage applies, in order, a register-id check, a duplicate check, an installed-app
 * check, content filters and internal commands. Anything left over is queued as a SaveMessageTask,
 * which inserts it by message kind on the database write executor and passes it to the message
 * service. Acknowledgements go back through the same ConnectClient; parsers must be registered
 * with addParser before messages arrive, or nothing is produced.
 */
package push.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.callkit.MessageConditionUtil;
import app.database.PushMessageDao;
import modeswitch.McsDebugger;
import app.firstlaunch.FirstLaunchAppManager;
import app.heartbeat.IntelligentHeartBeatStrategyManager;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageManager;
import app.push.dispatch2.MessageServiceProvider;
import app.push.message.PushCommand;
import app.push.notify.AppConfigManager;
import app.push.notify.AppIdCache;
import app.push.notify.NotificationHelper;
import app.push.whitelist.ClientManager;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.HLogStatisticsCallbackImpl;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.cipher.McsCipher;
import com.heytap.mcs.config.cloudCtr.CloudConfigManager;
import com.heytap.mcs.config.ola.OlaTangramConfigManager;
import com.heytap.mcs.hlog.InnerLog;
import com.heytap.mcs.taldalor.mmkv.StopStrategyCache;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage3;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SeedlingMessage;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader;
import com.heytap.push.proto.PushProto;
import com.google.protobuf.InvalidProtocolBufferException;

import connect2.ConnectClient;
import connect2.MqttMessageFactory;

import dispatch.LegacyPushCheckTask;

import download.DownloadHelper;
import download.InstantDownloadManager;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import taldalor.api.IpcCompatibility;
import taldalor.api.RegisterCache;

import org.json.JSONException;
import org.json.JSONObject;

import packageutil.PackageHelper;
import packageutil.PackageUtils;

import push.task2.PushRunnable;

public class PushMessageParser3 {
    public static final String TAG = "Connect_" + PushMessageParser3.class.getSimpleName();
    /**
     * Every entry point hands each parsed item to each parser in the order they were added, and
     * null entries are skipped. A parser that returns null for an item contributes nothing,
     * because dispatchMessage returns false for null.
     */
    public final List<MessageParser> parsers = new ArrayList();
    /**
     * The only outlet for acknowledgements: publish acks, exception acks and the MQTT form of
     * instant acks all go through this sender.
     */
    public final ConnectClient mqttSender;
    /**
     * Default context used by every check, statistic and save started from the parse entry points;
     * only saveMessage takes a different one.
     */
    public final Context context;


    /**
     * The null check keeps a null task off the executor. The message is queued, not written, so
     * the caller returns before the insert happens and never learns whether it succeeded. Failures
     * are reported from inside SaveMessageTask.
     */
    public final void addMessageToDatabase(Context context, BaseMessage2 message, MessageProcessLifeModel lifeModel) {
        if (message == null) {
            return;
        }


        McsLog.debug("addMessageToDatabase:" + message);
        ThreadUtils.executeDbWrite(new SaveMessageTask(context, message, lifeModel));
    }

    /**
     * Same as saveMessageWithDefaultContext, but the save task and its database writes use the
     * given context instead of the stored one.
     */
    public void saveMessage(Context context, BaseMessage2 message, MessageProcessLifeModel lifeModel) {
        addMessageToDatabase(context, message, lifeModel);
    }

    public void saveMessageWithDefaultContext(BaseMessage2 message, MessageProcessLifeModel lifeModel) {
        addMessageToDatabase(this.context, message, lifeModel);
    }

    /**
     * The parser list starts empty, so until addParser is called every payload parses to no
     * messages and no message is dispatched.
     */
    public PushMessageParser3(Context context, ConnectClient mqttSender) {
        this.mqttSender = mqttSender;
        this.context = context;
    }

    /**
     * Synchronized on this instance; the entry points iterate the list without taking that lock.
     */
    public synchronized void addParser(MessageParser parser) {
        this.parsers.add(parser);
    }

    /**
     * Does nothing unless NotificationHelper reports a legacy OS version; otherwise a
     * LegacyPushCheckTask for the app id runs on the fixed pool and this returns at once.
     */
    public final void reportPushArrive(Context context, String appId) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance();
        if (!notificationHelper.isLegacyOsVersion()) {
            return;
        }

        ThreadUtils.executeFixed(new LegacyPushCheckTask(context, appId));
    }

    /**
     * Returns true when the message should be dropped after arrival was already counted. Each drop
     * reason records a push_no_broadcast event with its own no_show_type. The first two branches
     * are exclusive: the kind 4197 checks run only when the message is not an isTypeCode12
     * notification. The first-launch check then runs for any notification not dropped above.
     */
    public final boolean filterMessage(BaseMessage2 baseMessage2) {
        NotificationMessage2 notificationMessage2;
        // The assignment inside the condition only happens when the instanceof test passes, so the
        // cast is never tried on other message types.
        if ((baseMessage2 instanceof NotificationMessage2) && (notificationMessage2 = (NotificationMessage2) baseMessage2).isTypeCode12()) {
            // An isTypeCode12 notification whose download app is present falls through to the
            // first-launch check rather than returning false here.
            if (DownloadHelper.isDownloadAppMissing(this.context, notificationMessage2)) {
                EventModel.Builder builder = new EventModel.Builder(this.context).baseInfo(baseMessage2);
                builder.eventName("push_no_broadcast").bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId())
                        .appendKey("no_show_type", "no_support_multi_down");
                OplusStatistics.onCommon(this.context, builder.create());
                return true;
            }
        } else if (baseMessage2.getMessageKind() == 4197 && (baseMessage2 instanceof NotificationMessage2)) {
            notificationMessage2 = (NotificationMessage2) baseMessage2;
            if (PackageUtils.isInstalledAndEnabledCheck(this.context, notificationMessage2.getTargetPackage(), false)) {
                EventModel.Builder builder = new EventModel.Builder(this.context).baseInfo(baseMessage2);
                builder.eventName("push_no_broadcast").bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId())
                        .appendKey("no_show_type", "download_app_installed");
                OplusStatistics.onCommon(this.context, builder.create());
                return true;
            }
            // Reached only when the target package is not installed and enabled; a package already
            // queued for download drops the repeat push.
            if (DownloadHelper.isPackageInDownloadList(this.context, notificationMessage2.getTargetPackage())) {
                EventModel.Builder builder = new EventModel.Builder(this.context).baseInfo(baseMessage2);
                builder.eventName("push_no_broadcast").bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId())
                        .appendKey("no_show_type", "download_push_exist");
                OplusStatistics.onCommon(this.context, builder.create());
                return true;
            }
        }
        // Applies to every notification kind. The message is dropped once FirstLaunchAppManager
        // reports its app id as launched, so such a push is shown only before the first launch.
        if ((baseMessage2 instanceof NotificationMessage2) && ((NotificationMessage2) baseMessage2).isFirstLaunchApp()) {
            FirstLaunchAppManager firstLaunchAppManager = FirstLaunchAppManager.getInstance();
            String appId = baseMessage2.getAppId();
            if (firstLaunchAppManager.isLaunched(appId)) {
                EventModel.Builder builder = new EventModel.Builder(this.context).baseInfo(baseMessage2);
                builder.eventName("push_no_broadcast").bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId())
                        .appendKey("no_show_type", "first_launch_filter");
                OplusStatistics.onCommon(this.context, builder.create());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true to let the message through. Messages not marked as intercepted pass without any
     * lookup. An empty app id is rejected with exception code 3. Otherwise the message's unique id
     * is compared with the register id stored in the app config for that app id and notify
     * channel.
     */
    public final boolean filterRegisterId(BaseMessage2 baseMessage2) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("filterRegisterID needFilterRegisterID:" + baseMessage2.isIntercepted());
        }
        if (!baseMessage2.isIntercepted()) {
            return true;
        }
        String appId = baseMessage2.getAppId();
        if (TextUtils.isEmpty(appId)) {
            StatisticUtil.statisticMessageException(this.context, baseMessage2, "3");
            return false;
        }
        String messageRegisterId = baseMessage2.getUniqueId();
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        int notifyChannel = baseMessage2.getNotifyChannel();
        // Starts empty so that an app with no config compares against an empty string instead of
        // null.
        String appRegisterId = "";
        AppConfigBean appConfigBean = appConfigManager.getAppConfig(appId, notifyChannel);
        if (appConfigBean != null) {
            appRegisterId = appConfigBean.getRegisterId();
        }
        if (McsLog.logEnabled) {
            McsLog.debug("filterRegisterID appRegisterID:" + appRegisterId + ", messageRegistID:" + messageRegisterId);
        }
        // Send type 3 accepts a substring match. Example: stored "abc,def" and message "def" pass
        // here, while the same pair with send type 1 or 2 fails the exact comparison below.
        if (baseMessage2.getSendType() == 3 && appRegisterId.contains(messageRegisterId)) {
            return true;
        }
        if (TextUtils.equals(messageRegisterId, appRegisterId)) {
            return true;
        }
        // Any mismatch is counted as exception code 12 before the message is rejected.
        StatisticUtil.statisticMessageException(this.context, baseMessage2, "12");
        if (McsLog.logEnabled) {
            McsLog.debug("filterRegisterID PUSH_EXCEPTION_MSG_REGID_NOT_MATCH_APP_REGID");
        }
        return false;
    }


    /**
     * The string is Base64-decoded with default flags before the try block, so a decode failure
     * leaves this method without sending an exception ack. The result is read as an
     * IPushMessageList and each item goes through every parser; each message produced is tagged
     * and then dispatched.
     */
    public void parseFcmMessage(String encodedPayload) {
        // Becomes true once any item from any parser dispatches. It controls whether a closing
        // publish ack is sent.
        boolean dispatched = false;
        byte[] arrayOfByte = Base64.decode(encodedPayload, 0);
        try {
            PushProto.IPushMessageList pushMessageList = PushProto.IPushMessageList.parseFrom(arrayOfByte);
            if (McsLog.isLogEnabled()) {
                Object messageCount;
                if (pushMessageList == null) {
                    messageCount = "null";
                }
                else {
                    messageCount = pushMessageList.getPushMessageCount();
                }
                McsLog.debug("FCM IPushMessageList:" + messageCount);
            }

            // Set once any dispatched message carried an instant push. One instant ack then
            // suppresses the closing publish ack for the whole list.
            boolean instantAcked = false;
            // The null test runs on every pass, so a null list simply ends the loop with nothing
            // dispatched.
            for (int i = 0; pushMessageList != null && i < pushMessageList.getPushMessageCount(); i++) {
                PushProto.IPushMessage pushMessage = pushMessageList.getPushMessage(i);
                if (McsLog.logEnabled) {
                    McsLog.debug("FCM IPushMessage: hasBroadcastNotificationMessage:" + pushMessage.hasBroadcastNotificationMessage() + " hasBroadcastPushMessage:" + pushMessage.hasBroadcastPushMessage() + " hasPushMessage:" + pushMessage.hasPushMessage() + " hasInstantPushMessage:" + pushMessage.hasInstantPushMessage());
                }
                Iterator<MessageParser> iterator = this.parsers.iterator();
                while (iterator.hasNext()) {
                    MessageParser messageParser = iterator.next();
                    if (messageParser != null) {
                        BaseMessage2 baseMessage2 = messageParser.parse(pushMessage);
                        if (baseMessage2 != null) {
                            // FCM messages get send type 2; those from parseMqttPublish and
                            // parseWelsaRiaMessage get 1 in processMessageWithSource.
                            baseMessage2.setSendType(2);
                            String uniqueId = baseMessage2.getUniqueId();
                            // The notify channel comes from the AppIdCache entry for the message's
                            // unique id. Register-id lookup, installed check and acks all read it
                            // later, so it must be set before dispatchMessage.
                            int userId = AppIdCache.InstanceHolder.instance.getIdOrDefault(uniqueId);
                            Log.i("PushMessageParser", "this message userId = " + userId);
                            baseMessage2.setNotifyChannel(userId);
                        }
                        // Also reached with a null parser result; dispatchMessage returns false
                        // for null, so such items send no ack.
                        if (dispatchMessage(baseMessage2)) {
                            if (pushMessage.hasInstantPushMessage()) {
                                // The instant message id becomes the device token before the ack,
                                // matching what processMessageWithSource does with globalId on the
                                // other paths.
                                ClientManager.getInstance().setDeviceToken(pushMessage.getInstantPushMessage().getMessageId());

                                String appId = baseMessage2.getAppId();
                                // Acks on channel 1 with ack type 1 and the notify channel just
                                // set above. In the IPC path the register id is looked up for this
                                // app id and channel.
                                sendInstantAck((short) 1, pushMessage.getInstantPushMessage().getMessageId(), appId, 1, baseMessage2.getNotifyChannel());
                                instantAcked = true;
                            }
                            dispatched = true;
                        }
                    }
                }
            }


            // Example: a list with one plain message and one instant message, both dispatched,
            // sends one instant ack and no publish ack. A list where nothing dispatches sends no
            // ack at all.
            if (dispatched && !instantAcked) {
                sendPublishAck((short) 1);
            }
        } catch (IOException iOException) {
            sendPublishExceptionAck("2");
            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "process message error, send PUBLISH EXCEPTION ACK2," + iOException.getLocalizedMessage());
                McsLog.debug("parsePublishMessage--send PUBLISH Error-IOException:" + iOException.getMessage());
            }
        } catch (Exception exception) {
            sendPublishExceptionAck("2");
            if (McsLog.isLogEnabled()) {
                McsLog.debug("parsePublishMessage--PUBLISH Exception:" + exception.getMessage());
            }
        }
        // Runs after success and after failure alike, logging the decoded bytes as default-charset
        // text with the ClientManager count.
        if (McsLog.isLogEnabled()) {
            String payloadText = new String(arrayOfByte, Charset.defaultCharset());
            McsLog.info("parseMessage publish--fcm:" + payloadText + ",currentMaxMessageID:" + ClientManager.getInstance().getPendingMessageCount());
        }
    }

    /**
     * Matches the literal 4 that parseWelsaRiaMessage tests to read the payload as an
     * InstantPushMessage.
     */
    public static final int TYPE_INSTANT_PUSH_MESSAGE = 4;

    /**
     * Matches the literal 3 that parseWelsaRiaMessage tests to read the payload as a PushMessage.
     */
    public static final int TYPE_PUSH_MESSAGE = 3;

    /**
     * The same key that processCommand reads from a command's condition object.
     */
    public static final String VERSION_KEY = "version";

    /**
     * Returns true for a null or empty payload and as soon as one parser's message dispatches;
     * later parsers are then skipped, unlike the other two entry points. It returns false when the
     * type is neither 3 nor 4, when no parser result dispatches, or when the bytes fail to parse.
     * No publish ack is sent here; only the instant ack inside processMessageWithSource can go
     * out.
     */
    public boolean parseWelsaRiaMessage(int notificationType, byte[] payload, int retryCount) {
        if (payload == null || payload.length == 0) {
            return true;
        }
        if (McsLog.isLogEnabled()) {
            // NO_WRAP keeps the Base64 text of the payload on one log line.
            String encoded = Base64.encodeToString(payload, Base64.NO_WRAP);
            McsLog.debugTagged(TAG, "parseMesageFromWelsaria notificationType " + notificationType + ", " + encoded);
        }
        try {
            PushProto.PushMessage pushMessage = null;
            PushProto.InstantPushMessage instantPushMessage = null;
            if (notificationType == 3) {
                pushMessage = PushProto.PushMessage.parseFrom(payload);
            } else if (notificationType == 4) {
                instantPushMessage = PushProto.InstantPushMessage.parseFrom(payload);
            }
            // An unknown notificationType leaves both objects null, so no parser runs and the
            // method returns false.
            if (pushMessage != null || instantPushMessage != null) {
                Iterator<MessageParser> iterator = this.parsers.iterator();
                while (iterator.hasNext()) {
                    MessageParser messageParser = iterator.next();
                    if (messageParser != null) {
                        // Exactly one of the two objects is non-null here, so each parser gets
                        // whichever proto matched the type.
                        BaseMessage2 baseMessage2 = messageParser.parse(pushMessage != null ? pushMessage : instantPushMessage);
                        String description;
                        if (baseMessage2 == null) {
                            description = "null";
                        } else {
                            description = baseMessage2.toString();
                        }
                        McsLog.debugTagged(TAG, "parseMesageFromWelsaria " + description);
                        if (baseMessage2 != null) {
                            // A retry count already set by the parser wins; the caller's count
                            // fills it only when it is still 0.
                            if (baseMessage2.retryCount == 0)
                                baseMessage2.setRetryCount(retryCount);
                            // Records "taldalor_new" as the client version; the boolean selects the
                            // instant ack path.
                            if (processMessageWithSource(baseMessage2, instantPushMessage != null, "taldalor_new"))
                                return true;
                        }
                    }
                }
            }
        } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
            invalidProtocolBufferException.printStackTrace();
            McsLog.errorTaggedThrowable(TAG, invalidProtocolBufferException);
        }
        return false;
    }

    /**
     * Drains every readable byte from the payload buffer, which moves its reader index. Non-empty
     * payloads are decrypted, and only channel 1 is handled. Message type 1 is acknowledged
     * without parsing. Any other type is parsed as an IPushMessageList, every parser runs on every
     * item, and one publish ack follows the loop whatever the dispatch results. Other channel ids
     * send nothing.
     */
    public void parseMqttPublish(MqttMessage mqttPublishMessage) {
        MqttPublishVariableHeader mqttPublishVariableHeader = (MqttPublishVariableHeader) mqttPublishMessage.variableHeader();
        ByteBuf byteBuf = (ByteBuf) mqttPublishMessage.payload();
        int length = byteBuf.readableBytes();
        byte[] arrayOfByte = new byte[length];
        byteBuf.readBytes(arrayOfByte);
        short channelId = mqttPublishVariableHeader.channelId();
        short messageType = mqttPublishVariableHeader.messageType();
        try {
            if (length != 0) {
                // The array is replaced by its plaintext, so the log at the end shows decrypted
                // text, or the ciphertext if decrypt throws.
                arrayOfByte = McsCipher.decrypt(arrayOfByte);
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("McsCipher.decrypt(bytes)--" + new String(arrayOfByte, Charset.defaultCharset()));
                }
            } else if (McsLog.isLogEnabled()) {
                McsLog.debug("McsCipher.decrypt(bytes)--bytes length is 0!");
            }
            if (channelId == 1) {
                if (messageType == 1) {
                    sendPublishAck(channelId);
                    if (McsLog.isLogEnabled()) {
                        McsDebugger.putStatus("client", "receive MqttMessage from server");
                    }
                } else {
                    PushProto.IPushMessageList iPushMessageList = PushProto.IPushMessageList.parseFrom(arrayOfByte);
                    if (McsLog.isLogEnabled()) {
                        Object messageCount;
                        if (iPushMessageList == null) {
                            messageCount = "null";
                        } else {
                            messageCount = iPushMessageList.getPushMessageCount();
                        }
                        McsLog.debug("IPushMessageList:" + messageCount);
                    }
                    int index = 0;
                    while (iPushMessageList != null && index < iPushMessageList.getPushMessageCount()) {
                        PushProto.IPushMessage iPushMessage = iPushMessageList.getPushMessage(index);
                        if (McsLog.logEnabled) {
                            McsLog.debug("IPushMessage: hasBroadcastNotificationMessage:" + iPushMessage.hasBroadcastNotificationMessage() + " hasBroadcastPushMessage:" + iPushMessage.hasBroadcastPushMessage() + " hasPushMessage:" + iPushMessage.hasPushMessage() + " hasInstantPushMessage:" + iPushMessage.hasInstantPushMessage());
                        }
                        Iterator<MessageParser> iterator = this.parsers.iterator();
                        while (iterator.hasNext()) {
                            MessageParser messageParser = iterator.next();
                            if (messageParser != null) {
                                BaseMessage2 baseMessage = messageParser.parse(iPushMessage);
                                // The return value is ignored. The instant flag comes from the
                                // wrapper item, and in that case processMessageWithSource casts
                                // the dispatched message to BaseMessage3.
                                processPushMessage(baseMessage, iPushMessage.hasInstantPushMessage());
                            }
                        }
                        index++;
                    }
                    // Unlike parseFcmMessage, this ack is sent even when no item dispatched and
                    // even after instant acks were sent.
                    sendPublishAck((short) 1);
                }
            }
        } catch (IOException iOException) {
            sendPublishExceptionAck("2");
            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "process message error, send PUBLISH EXCEPTION ACK2," + iOException.getLocalizedMessage());
                McsLog.debug("parsePublishMessage--send PUBLISH Error-IOException:" + iOException.getMessage());
            }
        } catch (Exception exception) {
            sendPublishExceptionAck("2");
            if (McsLog.isLogEnabled()) {
                McsLog.debug("parsePublishMessage--PUBLISH Exception:" + exception.getMessage());
            }
        }
        // Logged after both outcomes, with the header, channel, type and the decrypted or raw
        // bytes.
        if (McsLog.isLogEnabled()) {
            String payloadText = new String(arrayOfByte, Charset.defaultCharset());
            McsLog.info("parseMessage publish--mqttHeader:" + mqttPublishVariableHeader.toString() + ",channelId:" + channelId + ",messageType:" + messageType + ",bytes:" + payloadText + ",currentMaxMessageID:" + ClientManager.getInstance().getPendingMessageCount());
        }
    }

    /**
     * Records an empty string as the client version, which separates these messages from the
     * taldalor_new ones in parseWelsaRiaMessage.
     */
    public final boolean processPushMessage(BaseMessage2 message, boolean instant) throws InvalidProtocolBufferException {
        return processMessageWithSource(message, instant, "");
    }

    /**
     * Resolves, tags and dispatches one message and returns the dispatch result. When instant
     * is true the dispatched message must be a BaseMessage3; its globalId is stored as the device
     * token and sent as the instant ack id.
     */
    public final boolean processMessageWithSource(BaseMessage2 message, boolean instant, String messageSource) throws InvalidProtocolBufferException {
        // For kind 4103 this may come back as a different object from MessageConditionUtil. A null
        // result skips the tagging below and makes dispatchMessage return false.
        BaseMessage2 baseMessage2 = resolveMessage(this.context, message);
        if (baseMessage2 != null) {
            baseMessage2.setClientVersion(messageSource);
            // Send type 1 marks the MQTT and typed-payload paths; parseFcmMessage uses 2 instead.
            // filterRegisterId treats only type 3 differently.
            baseMessage2.setSendType(1);
            String uniqueId = baseMessage2.getUniqueId();
            // Same AppIdCache lookup as the FCM path; the channel has to be in place before
            // dispatchMessage runs its register-id and installed checks.
            int userId = AppIdCache.InstanceHolder.instance.getIdOrDefault(uniqueId);
            Log.i("PushMessageParser", "this message userId = " + userId);
            baseMessage2.setNotifyChannel(userId);
            McsLog.debugTagged(TAG, baseMessage2.toString());
        }
        // Instant handling depends only on the dispatch result. A message rejected by dispatch
        // still returns false here, even though dispatchMessage may itself have returned true from
        // isReported.
        if (dispatchMessage(baseMessage2)) {
            if (instant) {
                McsLog.debugTagged(TAG, "InstantPushMessage messageSource: " + messageSource);
                ClientManager clientManager = ClientManager.getInstance();
                BaseMessage3 baseMessage3 = (BaseMessage3) baseMessage2;
                clientManager.setDeviceToken(baseMessage3.globalId);
                sendInstantAck((short) 1, baseMessage3.globalId, baseMessage2.getAppId(), 1, baseMessage2.getNotifyChannel());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the message was consumed as an internal command and so must not be saved.
     * Only kind 4103 SptDataMessages whose app id equals this app's own package name are
     * considered. Their content is parsed into a PushCommand and its type selects the action.
     * Commands of any other type, and all other messages, return false.
     */
    public final boolean processCommand(BaseMessage2 message) {
        if (message.getMessageKind() == 4103) {
            if (message instanceof SptDataMessage) {
                if (this.context.getPackageName().equals(message.getAppId())) {
                    SptDataMessage sptDataMessage = (SptDataMessage) message;
                    String content = sptDataMessage.getContentValue();
                    McsLog.debug("process command:" + content);
                    PushCommand pushCommand = PushCommand.parse(content);
                    int commandType = pushCommand.type;
                    long l;
                    // Types 7, 13, 9, 11, 101 and 14 share one pattern: force a cloud config
                    // check, then report the command arrival with a label and a version. Only type
                    // 7 also records a push_broadcast statistic for the notify channel.
                    if (7 == commandType) {
                        CloudConfigManager.InstanceHolder.getHolderInstance().checkUpdateForced();
                        StatisticUtil.statisticMessageWithUser(this.context, message, "push_broadcast", message.getNotifyChannel());
                        l = 0;
                        try {
                            // Version is 0 when the condition is null, lacks the key, or getLong
                            // throws. Example: {"version":42} gives 42, {"version":"42"} also
                            // gives 42 through JSONObject coercion, and {"version":"abc"} gives 0.
                            if (pushCommand.condition != null) {
                                if (pushCommand.condition.has("version"))
                                    l = pushCommand.condition.getLong("version");
                            } else {
                                l = 0;
                            }
                        } catch (JSONException jSONException) {
                            l = 0;
                        }
                        OplusStatistics.onCloudConfigCommandArrive(this.context, sptDataMessage.globalId, "app_permission_popup", l, "success");
                        return true;
                    }
                    if (13 == commandType) {
                        CloudConfigManager.InstanceHolder.getHolderInstance().checkUpdateForced();
                        l = 0;
                        try {
                            if (pushCommand.condition != null) {
                                if (pushCommand.condition.has("version"))
                                    l = pushCommand.condition.getLong("version");
                            } else {
                                l = 0;
                            }
                        } catch (JSONException jSONException) {
                            l = 0;
                        }
                        OplusStatistics.onCloudConfigCommandArrive(this.context, sptDataMessage.globalId, "channel_config", l, "success");
                        return true;
                    }
                    if (9 == commandType) {
                        CloudConfigManager.InstanceHolder.getHolderInstance().checkUpdateForced();
                        l = 0;
                        try {
                            if (pushCommand.condition != null) {
                                if (pushCommand.condition.has("version"))
                                    l = pushCommand.condition.getLong("version");
                            } else {
                                l = 0;
                            }
                        } catch (JSONException jSONException) {
                            l = 0;
                        }
                        OplusStatistics.onCloudConfigCommandArrive(this.context, sptDataMessage.globalId, "local_msg_quota", l, "success");
                        return true;
                    }
                    if (11 == commandType) {
                        CloudConfigManager.InstanceHolder.getHolderInstance().checkUpdateForced();
                        l = 0;
                        try {
                            if (pushCommand.condition != null) {
                                if (pushCommand.condition.has("version"))
                                    l = pushCommand.condition.getLong("version");
                            } else {
                                l = 0;
                            }
                        } catch (JSONException jSONException) {
                            l = 0;
                        }
                        OplusStatistics.onCloudConfigCommandArrive(this.context, sptDataMessage.globalId, "notification_assistant_exempted", l, "success");
                        return true;
                    }
                    if (101 == commandType) {
                        CloudConfigManager.InstanceHolder.getHolderInstance().checkUpdateForced();
                        l = 0;
                        try {
                            if (pushCommand.condition != null) {
                                if (pushCommand.condition.has("version"))
                                    l = pushCommand.condition.getLong("version");
                            } else {
                                l = 0;
                            }
                        } catch (JSONException jSONException) {
                            l = 0;
                        }
                        OplusStatistics.onCloudConfigCommandArrive(this.context, sptDataMessage.globalId, "business_config", l, "success");
                        return true;
                    }
                    if (14 == commandType) {
                        CloudConfigManager.InstanceHolder.getHolderInstance().checkUpdateForced();
                        l = 0;
                        try {
                            if (pushCommand.condition != null) {
                                if (pushCommand.condition.has("version"))
                                    l = pushCommand.condition.getLong("version");
                            } else {
                                l = 0;
                            }
                        } catch (JSONException jSONException) {
                            McsLog.errorTaggedThrowable(TAG, jSONException);
                            l = 0;
                        }
                        OplusStatistics.onCloudConfigCommandArrive(this.context, sptDataMessage.globalId, "first_launch_monitor_apps", l, "success");
                        return true;
                    }
                    // Types 20001 and 20002 force an Ola Tangram config check, and 20004 forces a
                    // cloud config check; none of the three reports the arrival.
                    if (20001 == commandType) {
                        OlaTangramConfigManager.getInstance().forceCheckUpdate();
                        return true;
                    }
                    if (20002 == commandType) {
                        OlaTangramConfigManager.getInstance().forceCheckUpdate();
                        return true;
                    }
                    if (20004 == commandType) {
                        CloudConfigManager.InstanceHolder.getHolderInstance().checkUpdateForced();
                        return true;
                    }
                    // Type 301 asks InnerLog to fetch logs but then falls through to return false,
                    // so dispatchMessage still queues the message for saving. A null condition
                    // does nothing at all.
                    if (301 == commandType) {
                        if (pushCommand.condition != null) {
                            String reportReason = pushCommand.condition.optString("reportReason");
                            // specificId defaults to the current time in milliseconds. hours,
                            // startTime and endTime default to 0, and isWIFIOnly defaults to true.
                            l = System.currentTimeMillis();
                            l = pushCommand.condition.optLong("specificId", l);
                            int hours = pushCommand.condition.optInt("hours", 0);
                            long startTime = pushCommand.condition.optLong("startTime", 0L);
                            long endTime = pushCommand.condition.optLong("endTime", 0L);
                            Boolean wifiOnly = pushCommand.condition.optBoolean("isWIFIOnly", true);
                            // expireBy defaults to 86400000 ms after now, so a command arriving at
                            // time T with no expireBy expires at T plus 24 hours.
                            long expireBy = pushCommand.condition.optLong("expireBy", System.currentTimeMillis() + 86400000L);
                            if (McsLog.logEnabled)
                                McsLog.debugTagged(TAG, "hlog PUSH PARSE " + reportReason + hours + startTime + endTime + wifiOnly + " specificId=" + l + " expireBy=" + expireBy);
                            // Without an initialized InnerLog nothing is fetched. The failure is
                            // reported against the same reason and specificId with the reason
                            // hlog_not_initialized.
                            if (InnerLog.isInitialized()) {
                                InnerLog.fetchHLog(hours, startTime, endTime, reportReason, wifiOnly, l, expireBy);
                            } else {
                                HLogStatisticsCallbackImpl hLogStatisticsCallbackImpl = new HLogStatisticsCallbackImpl(this.context);
                                hLogStatisticsCallbackImpl.reportUploadFailed(reportReason, l, "hlog_not_initialized");
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the message was handled here, either consumed as a command or queued for
     * saving. On each rejection path it returns the message's own isReported flag instead, so the
     * caller's ack decision follows that flag. The order matters: register id, duplicate check,
     * installed app, arrival statistic, filters, commands, then save.
     */
    public final boolean dispatchMessage(BaseMessage2 baseMessage2) {
        if (baseMessage2 == null)
            return false;
        // A notification with a download URL initializes InstantDownloadManager before any check,
        // so this happens even for messages rejected below.
        if (baseMessage2 instanceof NotificationMessage2 && DownloadHelper.hasDownloadUrl((NotificationMessage2) baseMessage2))
            InstantDownloadManager.ensureInitialized(this.context);
        MessageProcessLifeModel messageProcessLifeModel = new MessageProcessLifeModel();
        // The start time is taken before the checks, and the same lifecycle model travels into
        // SaveMessageTask and on to the message service.
        messageProcessLifeModel.startTime = System.currentTimeMillis();
        if (McsLog.isLogEnabled())
            McsDebugger.putStatus("message", baseMessage2.toString());
        // A register-id mismatch also removes the message from MessageManager's cache.
        if (!filterRegisterId(baseMessage2)) {
            MessageManager.getInstance().deleteCachedMessage(baseMessage2);
            return baseMessage2.isReported();
        }
        // A true result from tryStoreMessage is treated as a duplicate. The message is still
        // stored again, a duplicate status is logged, and processing stops.
        if (MessageManager.getInstance().tryStoreMessage(baseMessage2)) {
            MessageManager.getInstance().storeMessage(baseMessage2);
            if (McsLog.logEnabled)
                McsDebugger.putStatus("client", "push服务解消息失败，重复消息:" + baseMessage2.getNotifyId());
            return baseMessage2.isReported();
        }
        // Stored before the installed check, so a message for a missing app is still remembered
        // for later duplicate checks.
        MessageManager.getInstance().storeMessage(baseMessage2);
        // The app id must be non-empty and the package installed and enabled for this notify
        // channel under the current region flag. Otherwise the message is counted as exception
        // code 3.
        if (!TextUtils.isEmpty(baseMessage2.getAppId()) && PackageHelper.isEnabledInstalledCheck(this.context, baseMessage2.getAppId(), baseMessage2.getNotifyChannel(), McsRegionUtil.checkRegionFlag(this.context))) {
            reportPushArrive(this.context, baseMessage2.getAppId());
            String carrierName = IntelligentHeartBeatStrategyManager.getInstance().getCarrierName();
            String carrierCode = IntelligentHeartBeatStrategyManager.getInstance().getCarrierCode();
            // Arrival is counted with carrier name and code before filterMessage runs, so filtered
            // messages still appear as arrived.
            StatisticUtil.statisticMessageArrive(this.context, baseMessage2, "push", "push_arrive", carrierName, carrierCode);
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "push服务解析消息成功: id:" + baseMessage2.getNotifyId() + " package:" + baseMessage2.getAppId());
                McsLog.debugTagged("client", "push服务解析消息成功: id:" + baseMessage2.getNotifyId() + " package:" + baseMessage2.getAppId());
            }
            if (filterMessage(baseMessage2)) {
                return baseMessage2.isReported();
            }
            // Commands run only after the filters and the arrival statistic, and a consumed
            // command is never written to the database.
            if (processCommand(baseMessage2))
                return true;
            // The lifecycle model's start time from above goes with the message into the save
            // task.
            addMessageToDatabase(this.context, baseMessage2, messageProcessLifeModel);
            return true;
        }
        StatisticUtil.statisticMessageException(this.context, baseMessage2, "3");
        if (McsLog.logEnabled)
            McsDebugger.putStatus("client", "push服务解析消息失败: 无对应app" + baseMessage2.getNotifyId());
        return baseMessage2.isReported();
    }


    /**
     * Reports a processing failure on channel 1 with publish type 1, and the exception type is
     * carried in the JSON. The put calls have fixed keys and non-null values, so the empty catch
     * is not expected to run. The packet is sent with the ClientManager count that the logs show
     * as currentMaxMessageID.
     */
    public final void sendPublishExceptionAck(String exceptionType) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("channelId", 1);
            jSONObject.put("publishType", 1);
            jSONObject.put("exceptionType", exceptionType);
        } catch (JSONException jSONException) {
        }
        this.mqttSender.sendNotification(ClientManager.getInstance().getPendingMessageCount(), jSONObject);
    }

    /**
     * Looks up the register id cached for the package and notify channel. When the IPC processor
     * is supported, the ack goes out over IpcCompatibility and channelId is unused. Otherwise an
     * MQTT instant ack is built with a JSON description using publish type 3. Any exception is
     * logged and swallowed, so a failed ack never changes the caller's dispatch result.
     */
    public void sendInstantAck(short channelId, String messageId, String pkg, int ackType, int notifyChannel) {
        try {
            String registerId = RegisterCache.getInstance().getRegId(pkg, "", notifyChannel);
            if (IpcCompatibility.isProcessorSupported()) {
                IpcCompatibility.sendAck(messageId, pkg, registerId, ackType, notifyChannel);
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("channelId", channelId);
                jSONObject.put("publishType", 3);
                jSONObject.put("messageId", messageId);
                jSONObject.put("pkg", pkg);
                jSONObject.put("ackType", ackType);
                MqttMessage mqttMessage = MqttMessageFactory.createInstantMessageAckMessage(pkg, messageId, registerId, ackType);
                // Without a register id there is no ack packet; writing null would fail and close
                // the connection.
                if (mqttMessage != null) {
                    this.mqttSender.sendPacket(mqttMessage, jSONObject);
                }
            }
        } catch (Exception exception) {
            McsLog.errorTagged(TAG, "sendInstantAckMessage e: " + exception);
        }
    }

    /**
     * Sends the plain publish acknowledgement as a response carrying the ClientManager count. Its
     * JSON holds only the channel id, and the empty catch covers a put that does not fail here.
     */
    public void sendPublishAck(short channelId) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("channelId", channelId);
        } catch (JSONException jSONException) {
        }
        this.mqttSender.sendResponse(ClientManager.getInstance().getPendingMessageCount(), jSONObject);
    }

    /**
     * Null stays null and every kind other than 4103 passes through unchanged. Kind 4103 is cast
     * to SptDataMessage and replaced by what MessageConditionUtil returns, which the caller
     * null-checks.
     */
    public final BaseMessage2 resolveMessage(Context context, BaseMessage2 message) {
        if (message == null)
            return null;
        if (4103 == message.getMessageKind())
            return MessageConditionUtil.filterMessageByType(context, (SptDataMessage) message);
        return message;
    }

    /**
     * Runs on the database write executor and handles one message. The message kind decides the
     * cast, the table written and the message-service call that follows. For most inserted kinds
     * the follow-up runs only when the insert succeeds, and failures are counted as save_db_fail.
     * Kinds that match no branch only update the last-arrival time.
     */
    public static class SaveMessageTask implements PushRunnable {
        public static final String TAG = "f$a";

        /**
         * Belongs to this task instance and is raised once per run, so it only exceeds 1 if the
         * same task object is run again.
         */
        public int count = 0;

        public final BaseMessage2 message;

        public final Context context;

        public final MessageProcessLifeModel lifeModel;

        public SaveMessageTask(Context context, BaseMessage2 message, MessageProcessLifeModel lifeModel) {
            this.message = message;
            this.context = context;
            this.lifeModel = lifeModel;
        }

        @Override
        public void run() {
            BaseMessage2 baseMessage = this.message;
            // The constructor accepts null, and such a task does nothing when run.
            if (baseMessage == null)
                return;
            this.count++;
            int messageKind = baseMessage.getMessageKind();
            if (McsLog.isLogEnabled()) {
                IntLogAppender.appendAndLog(new StringBuilder("Add Message Into Database:").append(this.message).append(" messageType :").append(messageKind).append(" add message count :"), this.count, TAG);

            }
            // Updated for every non-null message before any insert, including kinds that have no
            // branch below.
            StopStrategyCache.StopStrategyCacheHolder.instance.setLastMessageArriveTime(System.currentTimeMillis());
            // Kinds 4103 and 4117 are both treated as SptDataMessage. A zero retry count becomes
            // the notify id plus 4096; for example, notify id 7 gives 4103.
            if (messageKind == 4103 || messageKind == 4117) {
                SptDataMessage sptDataMessage = (SptDataMessage) this.message;
                if (sptDataMessage.retryCount == 0)
                    sptDataMessage.setRetryCount(sptDataMessage.getNotifyId() + 4096);
                // The message service runs only after a successful insert; a failed insert is only
                // counted.
                if (PushMessageDao.addSptDataMessage(this.context, sptDataMessage)) {
                    MessageInfoModel messageInfoModel = new MessageInfoModel(sptDataMessage, messageKind);

                    MessageServiceProvider.getMessageService().processMessage(sptDataMessage, messageInfoModel, this.lifeModel);
                } else {
                    StatisticUtil.statisticMessageNoBroadcast(this.context, sptDataMessage, "save_db_fail");
                }


            } else if (messageKind == 4106) {
                SmsDataMessage smsDataMessage = (SmsDataMessage) this.message;
                if (PushMessageDao.addSmsMessage(this.context, smsDataMessage)) {
                    MessageInfoModel messageInfoModel = new MessageInfoModel(smsDataMessage, messageKind);
                    MessageServiceProvider.getMessageService().processMessage(smsDataMessage, messageInfoModel, this.lifeModel);
                } else {
                    StatisticUtil.statisticMessageNoBroadcast(this.context, smsDataMessage, "save_db_fail");
                }

            } else if (messageKind == 4109) {
                VoiceMessage voiceMessage = (VoiceMessage) this.message;
                NotificationMessage2 notificationMessage2 = voiceMessage.getSptNotificationMessage();
                if (notificationMessage2 != null) {
                    if (notificationMessage2.retryCount == 0)
                        notificationMessage2.setRetryCount(notificationMessage2.getNotifyId() + 4096);
                    // The notification's message id is set to its notify id before the insert, as
                    // in the notification branch further down.
                    notificationMessage2.messageId = notificationMessage2.getNotifyId();
                    notificationMessage2.setNotifyChannel(this.message.getNotifyChannel());
                    PushMessageDao.addSptNotificationMessageFull(this.context, notificationMessage2);
                }
                SptDataMessage sptDataMessage = voiceMessage.getSptDataMessage();
                if (sptDataMessage != null) {
                    if (sptDataMessage.retryCount == 0)
                        sptDataMessage.setRetryCount(sptDataMessage.getNotifyId() + 4096);
                    sptDataMessage.setNotifyChannel(this.message.getNotifyChannel());
                    PushMessageDao.addSptDataMessage(this.context, sptDataMessage);
                }
                String ttsTaskId = voiceMessage.getTtsTaskId();
                String title = voiceMessage.getTitle();
                // An empty TTS task id falls back to the data message's app id, then to the
                // notification's app id, then to an empty string. An empty title uses the same
                // order with titles.
                try {
                    if (TextUtils.isEmpty(ttsTaskId)) {
                        if (voiceMessage.getSptDataMessage() == null) {
                            if (voiceMessage.getSptNotificationMessage() == null) {
                                ttsTaskId = "";
                            } else {
                                ttsTaskId = voiceMessage.getSptNotificationMessage().getAppId();
                            }
                        } else {
                            ttsTaskId = voiceMessage.getSptDataMessage().getAppId();
                        }
                    }
                    if (TextUtils.isEmpty(title)) {
                        if (voiceMessage.getSptDataMessage() == null) {
                            if (voiceMessage.getSptNotificationMessage() == null) {
                                title = "";
                            } else {
                                title = voiceMessage.getSptNotificationMessage().getTitle();
                            }
                        } else {
                            title = voiceMessage.getSptDataMessage().getTitle();
                        }
                    }
                } catch (Exception exception) {
                }
                voiceMessage.setTtsTaskId(ttsTaskId);
                voiceMessage.setTitle(title);
                if (McsLog.logEnabled)
                    McsLog.debugTagged(TAG, "processVoiceMessage:" + voiceMessage.toString());
                MessageServiceProvider.getMessageService().dispatchCachedMessage(voiceMessage);
            } else if (messageKind == 4098) {
                AppMessage appMessage = (AppMessage) this.message;
                if (appMessage.retryCount == 0)
                    appMessage.setRetryCount(appMessage.getNotifyId() + 4096);
                if (PushMessageDao.addAppMessage(this.context, appMessage)) {
                    MessageInfoModel messageInfoModel = new MessageInfoModel(appMessage, messageKind);
                    MessageServiceProvider.getMessageService().processMessage(appMessage, messageInfoModel, this.lifeModel);
                }
            } else if (messageKind == 4108) {
                RevokeMessage revokeMessage = (RevokeMessage) this.message;
                MessageServiceProvider.getMessageService().dispatchNotificationTask(revokeMessage);
            } else if (messageKind == 4110) {
                BadgeMessage badgeMessage = (BadgeMessage) this.message;
                MessageServiceProvider.getMessageService().dispatchSimpleMessage(badgeMessage);
            } else if (messageKind == 4296) {
                BadgeMessage badgeMessage = (BadgeMessage) this.message;
                List<NotificationMessage2> notificationMessages = PushMessageDao.getBadgeDeeplinkMessagesByPackage(this.context, badgeMessage.getAppId(), 11);
                if (notificationMessages != null) {
                    Iterator<NotificationMessage2> iterator = notificationMessages.iterator();
                    while (iterator.hasNext()) {
                        NotificationMessage2 storedMessage = iterator.next();
                        // A stored message is passed over when either difference is at most
                        // 0; any other stored message stops the save.
                        if (badgeMessage.getEndTime() - storedMessage.getStartTime() <= 0L || storedMessage.getEndTime() - badgeMessage.getStartTime() <= 0L) {
                            // Example: a badge running from 100 to 200 against a stored 200 to 300
                            // gives 200 - 200 = 0 and is skipped, while a stored 150 to 300 gives
                            // 50 and 200 and stops the save.
                            continue;
                        }
                        // This notification exists only to give the statistics event its base
                        // info; it is not stored or shown.
                        NotificationMessage2 notificationMessage2 = new NotificationMessage2();
                        notificationMessage2.appId = badgeMessage.getAppId();
                        notificationMessage2.packageName = badgeMessage.getPackageName();
                        notificationMessage2.globalId = badgeMessage.globalId;
                        notificationMessage2.notifyChannel = badgeMessage.getNotifyChannel();
                        notificationMessage2.style = 11;
                        notificationMessage2.sendType = badgeMessage.getSendType();
                        notificationMessage2.clientVersion = badgeMessage.getClientVersion();
                        EventModel.Builder builder = new EventModel.Builder(this.context);
                        builder.baseInfo(notificationMessage2).eventName("push_no_broadcast")
                                .bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId())
                                .appendKey("no_show_type", "badge_message_time_overlap");
                        OplusStatistics.onCommon(this.context, builder.create());
                        return;
                    }
                }
                // Saved as a style 11 notification, but the info model is built with kind 4114,
                // and processing starts with a null notification argument.
                if (PushMessageDao.addSptNotificationMessage(this.context, badgeMessage, 11)) {
                    MessageInfoModel messageInfoModel = new MessageInfoModel(badgeMessage, 4114);
                    String registerId = AppConfigManager.getInstance().getRegisterId(badgeMessage.getAppId(), badgeMessage.getNotifyChannel());
                    MessageServiceProvider.getMessageService().startProcessMessage(null, messageInfoModel, registerId, this.lifeModel);
                } else {
                    StatisticUtil.statisticMessageNoBroadcast(this.context, badgeMessage, "save_db_fail");
                }
            } else if (messageKind == 4150) {
                VoipCancelMessage voipCancelMessage = (VoipCancelMessage) this.message;
                VOIPCancelMessageModel vOIPCancelMessageModel = new VOIPCancelMessageModel(voipCancelMessage);
                MessageServiceProvider.getMessageService().handleVoipCancel(vOIPCancelMessageModel);
            } else if (messageKind == 4104 || messageKind == 4149 || messageKind == 4197 || messageKind == 4111 || messageKind == 4112 || messageKind == 4113) {
                NotificationMessage2 notificationMessage2 = (NotificationMessage2) this.message;
                AppConfigBean appConfigBean = AppConfigManager.getInstance().getAppConfig(notificationMessage2.getAppId(), notificationMessage2.getNotifyChannel());
                // Stops when a config exists and checkUserPushDisabled returns false. With no
                // config this check and the display limit are skipped, but checkNotifyRestriction
                // still runs with a null config.
                if (appConfigBean != null && !AppConfigManager.InstanceHolder.INSTANCE.checkUserPushDisabled(this.context, notificationMessage2, appConfigBean)) {
                    if (McsLog.logEnabled) {
                        StringLogAppender.appendAndLog(new StringBuilder("SaveMessageToDBAndStartProcessMessageTask : not display by app inner switcher :"), notificationMessage2.globalId, TAG);
                    }
                    return;
                }
                if (!AppConfigManager.InstanceHolder.INSTANCE.checkNotifyRestriction(this.context, notificationMessage2, appConfigBean)) {
                    if (McsLog.logEnabled) {
                        StringLogAppender.appendAndLog(new StringBuilder("SaveMessageToDBAndStartProcessMessageTask : not display by app push setting :"), notificationMessage2.globalId, TAG);
                    }
                    return;
                }
                if (appConfigBean != null && !AppConfigManager.InstanceHolder.INSTANCE.checkDisplayLimit(this.context, notificationMessage2, appConfigBean)) {
                    return;
                }
                // These fields are set before the insert, so the inserted message already carries
                // them. Its message id, which the duplicate check has read as none, is its notify id.
                if (notificationMessage2.retryCount == 0)
                    notificationMessage2.setRetryCount(notificationMessage2.getNotifyId() + 4096);
                notificationMessage2.messageId = notificationMessage2.getNotifyId();
                if (notificationMessage2.hasTitle()) {
                    // Notifications with a title get a group key built from a fixed prefix and the
                    // title, stored as extra data; for example, the title News gives
                    // mcs.mini.group_News.
                    String groupKey = "mcs.mini.group_" + notificationMessage2.getTitle();

                    notificationMessage2.setExtraData(groupKey);
                }
                // The display style is computed from the message only after its ids, retry count
                // and extra data are set, so it sees those values.
                notificationMessage2.setMessageDisplayStyle(NotificationMessage2.computeDisplayStyle(notificationMessage2));
                // The device id from DeviceIdManager is stored as the message extra on every
                // notification saved by this branch.
                notificationMessage2.setMessageExtra(DeviceIdManager.getInstance().getDeviceId());
                // The register id for processing is read from the app config for the same app id
                // and notify channel used by filterRegisterId.
                if (PushMessageDao.addSptNotificationMessageFull(this.context, notificationMessage2)) {
                    MessageInfoModel messageInfoModel = new MessageInfoModel(notificationMessage2, messageKind);
                    String registerId = AppConfigManager.InstanceHolder.INSTANCE.getRegisterId(notificationMessage2.getAppId(), notificationMessage2.getNotifyChannel());
                    MessageServiceProvider.getMessageService().startProcessMessage(notificationMessage2, messageInfoModel, registerId, this.lifeModel);
                } else {
                    StatisticUtil.statisticMessageNoBroadcast(this.context, notificationMessage2, "save_db_fail");
                }
            } else if (messageKind == 4120) {
                CallKitMessage callKitMessage = (CallKitMessage) this.message;
                if (callKitMessage.retryCount == 0)
                    callKitMessage.setRetryCount(callKitMessage.getNotifyId() + 4096);
                if (PushMessageDao.addCallKitMessage(this.context, callKitMessage)) {
                    MessageInfoModel messageInfoModel = new MessageInfoModel(callKitMessage, messageKind);
                    MessageServiceProvider.getMessageService().processMessage(callKitMessage, messageInfoModel, this.lifeModel);
                } else {
                    StatisticUtil.statisticMessageNoBroadcast(this.context, callKitMessage, "save_db_fail");
                }
            } else if (messageKind == 4198) {
                SeedlingMessage seedlingMessage = (SeedlingMessage) this.message;
                MessageServiceProvider.getMessageService().startProcessSeedlingMessage(seedlingMessage);
            }
        }
    }
}
