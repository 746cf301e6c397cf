/*
 * Decodes instant push messages into notification, data, SMS or revoke model objects, chosen by a
 * type string. parse accepts either a wrapper IPushMessage that has an instant part or a bare
 * InstantPushMessage. Both paths meet in dispatchInstantMessage, which picks one of four parse
 * methods. Each parse method needs messageContent, creates its model, sets reported, copies the
 * message id into globalId, then decodes the content as a type-specific protobuf and copies each
 * present field. A missing or unknown type, or missing content, yields null. A decode failure is
 * logged, and the object is still returned with only reported and globalId set.
 */
package push.parser;

import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.push.proto.PushProto;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ProtocolStringList;

import app.log.McsLog;
import app.util.MiniProgramUtil;
import packageutil.PackageHelper;

/**
 * 解析即时消息
 */
public class InstantMessageParser implements MessageParser {
    /**
     * 消息类型：1：通知栏消息
     */
    public static final String TYPE_NOTIFICATION = "1";
    /**
     * 消息类型：4：数据消息
     */
    public static final String TYPE_DATA_MESSAGE = "4";
    /**
     * 消息类型：5：短信消息
     */
    public static final String TYPE_SMS = "5";
    /**
     * 消息类型：6：撤销消息
     */
    public static final String TYPE_REVOKE = "6";
    /**
     * 消息类型：9：数据消息
     */
    public static final String TYPE_DATA_MESSAGE_ALT = "9";

    public InstantMessageParser() {
    }

    /**
     * The int argument is not used; the parser keeps no state, so either constructor gives the
     * same behaviour.
     */
    public InstantMessageParser(int i) {
    }

    /**
     * Null input, input of any other type, and a wrapper without an instant part all give null. A
     * bare InstantPushMessage skips the debug log written on the wrapper path.
     */
    @Override
    public <T> BaseMessage2 parse(T t) {
        if (t instanceof PushProto.IPushMessage) {
            PushProto.IPushMessage pushMessage = (PushProto.IPushMessage) t;
            if (pushMessage.hasInstantPushMessage()) {
                return parseInstantMessage(pushMessage);
            }
        } else if (t instanceof PushProto.InstantPushMessage) {
            PushProto.InstantPushMessage message = (PushProto.InstantPushMessage) t;
            return dispatchInstantMessage(message);
        }
        return null;
    }

    /**
     * 解析即时消息
     *
     * @param pushMessage IPushMessage
     * @return 解析后的消息
     */
    private BaseMessage2 parseInstantMessage(PushProto.IPushMessage pushMessage) {
        PushProto.InstantPushMessage instantPushMessage = pushMessage.getInstantPushMessage();
        if (McsLog.isLogEnabled()) {
            // The log line prints the whole message, so it is built only when logging is enabled.
            McsLog.debug("parseInstantMessage--message:type=" + instantPushMessage.getMessageType() + ",msg=" + instantPushMessage);
        }
        return dispatchInstantMessage(instantPushMessage);
    }

    /**
     * Types are compared as strings with equals, so "1" matches but "01" or " 1" does not. Both
     * "4" and "9" go to the data parser. Any other value, or an absent type, falls through and
     * returns null.
     */
    public final BaseMessage2 dispatchInstantMessage(PushProto.InstantPushMessage instantPushMessage) {
        String type = null;
        if (instantPushMessage.hasMessageType()) {
            type = instantPushMessage.getMessageType();
            if (TYPE_NOTIFICATION.equals(type)) {
                //通知栏消息
                return parseNotificationMessage(instantPushMessage);
            } else if (TYPE_DATA_MESSAGE.equals(type) || TYPE_DATA_MESSAGE_ALT.equals(type)) {
                //数据消息
                return parseDataMessage(instantPushMessage);
            } else if (TYPE_SMS.equals(type)) {
                //短信消息
                return parseSmsMessage(instantPushMessage);
            } else if (TYPE_REVOKE.equals(type)) {
                //撤销消息
                return parseRevokeMessage(instantPushMessage);
            }
        }
        return null;
    }

    /**
     * 解析通知栏消息
     *
     * @param instantPushMessage InstantPushMessage
     * @return 解析后的通知栏消息
     */
    public final BaseMessage2 parseNotificationMessage(PushProto.InstantPushMessage instantPushMessage) {
        NotificationMessage2 configInstantMessage = null;
        // Without messageContent no model is created and the caller gets null.
        if (instantPushMessage.hasMessageContent()) {
            configInstantMessage = new NotificationMessage2();
            // reported and globalId are set before decoding, so they survive a decode failure that
            // stops everything after them.
            configInstantMessage.reported = true;
            if (instantPushMessage.hasMessageId()) {
                configInstantMessage.globalId = instantPushMessage.getMessageId();
            }
            if (instantPushMessage.hasMessageContent()) {
                try {
                    // parseFrom decodes the content bytes as a NotificationMessage. A malformed
                    // payload throws InvalidProtocolBufferException, which skips every later step,
                    // including arriveTime and the mini-program extras.
                    PushProto.NotificationMessage message = PushProto.NotificationMessage.parseFrom(instantPushMessage.getMessageContent());
                    // A non-empty mini-program host package takes priority, and the restricted
                    // list is then not consulted. For example, host "h" with app package "a" gives
                    // packageName "h" and miniProgramPkg "a". An empty host string is treated as
                    // absent and falls to the else branch.
                    if (message.hasMiniProgramHostPkg() && !TextUtils.isEmpty(message.getMiniProgramHostPkg())) {
                        configInstantMessage.packageName = message.getMiniProgramHostPkg();
                        if (message.hasAppPackageName()) {
                            configInstantMessage.miniProgramPkg = message.getAppPackageName();
                        }
                    } else {
                        if (message.hasAppPackageName()) {
                            configInstantMessage.packageName = message.getAppPackageName();
                        }
                        if (message.getRestrictedPackageNameCount() > 0) {
                            ProtocolStringList list = message.getRestrictedPackageNameList();
                            // The lookup receives packageName as just set, which is unset if the
                            // message had no app package. Its result overwrites packageName.
                            String pkg = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), configInstantMessage.packageName, list);
                            configInstantMessage.packageName = pkg;
                        }
                    }
                    // appPackage copies packageName after the host-versus-app choice. For a
                    // mini-program message both therefore hold the host package, not the app
                    // package.
                    configInstantMessage.appPackage = configInstantMessage.packageName;
                    if (message.hasTitle()) {
                        configInstantMessage.title = message.getTitle();
                    }
                    if (message.hasContent()) {
                        configInstantMessage.content = message.getContent();
                    }
                    if (message.hasAppId()) {
                        configInstantMessage.appId = message.getAppId();
                    }
                    if (message.hasActionParameters()) {
                        configInstantMessage.actionParams = message.getActionParameters();
                    }
                    if (message.hasClickActionActivity()) {
                        configInstantMessage.actionActivity = message.getClickActionActivity();
                    }
                    if (message.hasClickActionType()) {
                        configInstantMessage.actionType = message.getClickActionType();
                    }
                    if (message.hasClickActionUrl()) {
                        configInstantMessage.actionUrl = message.getClickActionUrl();
                    }

                    if (message.hasOfflineTtl()) {
                        configInstantMessage.offlineTtl = message.getOfflineTtl();
                    }

                    if (message.hasOffline()) {
                        configInstantMessage.offline = message.getOffline();
                    }
                    if (message.hasCreateTime()) {
                        configInstantMessage.createTime = message.getCreateTime();
                    }

                    if (message.hasDistinctByContent()) {
                        configInstantMessage.distinctByContent = message.getDistinctByContent();
                    }

                    if (message.hasPriority()) {
                        configInstantMessage.priority = message.getPriority();
                    }
                    if (message.hasForcedDelivery()) {
                        configInstantMessage.forcedDelivery = message.getForcedDelivery();
                    }
                    if (message.hasLights()) {
                        configInstantMessage.lights = message.getLights();
                    }
                    if (message.hasSound()) {
                        configInstantMessage.sound = message.getSound();
                    }
                    if (message.hasVibrate()) {
                        configInstantMessage.vibrate = message.getVibrate();
                    }

                    if (message.hasShowStartTime()) {
                        configInstantMessage.startTime = message.getShowStartTime();
                    }
                    if (message.hasShowEndTime()) {
                        configInstantMessage.endTime = message.getShowEndTime();
                    }
                    if (message.hasShowTimeType()) {
                        configInstantMessage.showType = message.getShowTimeType();
                    }

                    if (message.hasLogoUrl()) {
                        configInstantMessage.logoUrl = message.getLogoUrl();
                    }
                    if (message.hasSubTitle()) {
                        configInstantMessage.subTitle = message.getSubTitle();
                    }
                    if (message.hasLockScreenShow()) {
                        configInstantMessage.showAtLockScreen = message.getLockScreenShow();
                    }
                    if (message.hasTopScreenShow()) {
                        configInstantMessage.showAtTopScreen = message.getTopScreenShow();
                    }
                    if (message.hasDisturb()) {
                        configInstantMessage.showAtDisturb = message.getDisturb();
                    }
                    if (message.hasTimeZone()) {
                        configInstantMessage.timeZone = message.getTimeZone();
                    }
                    if (message.hasRegionCode()) {
                        configInstantMessage.regionCode = message.getRegionCode();
                    }
                    if (message.hasLanguage()) {
                        configInstantMessage.language = message.getLanguage();
                    }

                    if (message.hasChannelId()) {
                        configInstantMessage.channelId = message.getChannelId();
                    }

                    if (message.hasStyle()) {
                        configInstantMessage.style = message.getStyle();
                    }

                    if (message.hasBigPictureUrl()) {
                        configInstantMessage.pictureUrl = message.getBigPictureUrl();
                    }

                    if (message.hasSortPriority()) {
                        configInstantMessage.sortPriority = message.getSortPriority();
                    }

                    if (message.hasBadgeMessageCount()) {
                        configInstantMessage.badgeCounter = message.getBadgeMessageCount();
                    }

                    if (message.hasHighPriorityCount()) {
                        configInstantMessage.highPriorityCount = message.getHighPriorityCount();
                    }

                    if (message.hasHighPriorityShowStartTime()) {
                        configInstantMessage.highPriorityStartTime = message.getHighPriorityShowStartTime();
                    }

                    if (message.hasHighPriorityShowEndTime()) {
                        configInstantMessage.highPriorityEndTime = message.getHighPriorityShowEndTime();
                    }

                    if (message.hasVerifyRegistrationId()) {
                        configInstantMessage.verifyRegistrationId = message.getVerifyRegistrationId();
                    }

                    if (message.hasRegistrationId()) {
                        configInstantMessage.registerId = message.getRegistrationId();
                    }
                    // Only a positive notify id is copied; zero or a negative value leaves
                    // notifyId at its default.
                    if (message.hasNotifyId() && message.getNotifyId() > 0) {
                        configInstantMessage.notifyId = message.getNotifyId();
                    }
                    if (message.hasShowTtl()) {
                        configInstantMessage.showTtl = message.getShowTtl();
                    }

                    if (message.hasBadgeOperationType()) {
                        configInstantMessage.badgeOptionType = message.getBadgeOperationType();
                    }

                    if (message.hasMessageImportanceLevel()) {
                        configInstantMessage.importantLevel = message.getMessageImportanceLevel();
                    }

                    if (message.hasMessageKeepNumber()) {
                        configInstantMessage.keepNumber = message.getMessageKeepNumber();
                    }

                    if (message.hasMessageAutoDelete()) {
                        // Auto-delete and isCommercial become 1 or 0 here. Other flags, such as
                        // offline and forcedDelivery, are stored exactly as the getters return
                        // them.
                        configInstantMessage.autoDeleteMessage = message.getMessageAutoDelete() ? 1 : 0;
                    }

                    if (message.hasAppNotificationVerify()) {
                        configInstantMessage.appNotificationVerify = message.getAppNotificationVerify();
                    }

                    if (message.hasDisplayNumber()) {
                        configInstantMessage.displayNumber = message.getDisplayNumber();
                    }

                    if (message.hasLussDelayTime()) {
                        configInstantMessage.lussDelayTime = message.getLussDelayTime();
                    }

                    if (message.hasLightUpScreenShow()) {
                        configInstantMessage.lightUpScreenShow = message.getLightUpScreenShow();
                    }

                    if (message.hasIsCommercial()) {
                        configInstantMessage.isCommercial = message.getIsCommercial() ? 1 : 0;
                    }

                    // arriveTime is stamped from the local clock at parse time rather than taken
                    // from the message. It is set only when decoding succeeds.
                    configInstantMessage.arriveTime = System.currentTimeMillis();

                    // Extras are added last, on the fully filled model, so the final packageName
                    // and miniProgramPkg are in place when MiniProgramUtil runs.
                    MiniProgramUtil.addMessageExtras(configInstantMessage);
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("parseNotificationMessage-result:" + configInstantMessage);
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The error is only logged. The method still returns the object with just
                    // reported and globalId set, not null.
                    McsLog.errorWithLineTag(e.getMessage());
                }
            }
        }
        return configInstantMessage;
    }


    /**
     * 解析数据消息
     *
     * @param instantPushMessage InstantPushMessage
     * @return 解析后的消息
     */
    public final BaseMessage2 parseDataMessage(PushProto.InstantPushMessage instantPushMessage) {
        // Follows the notification path's steps with a DataMessage payload. Its field set is
        // smaller, and it adds no arriveTime and no mini-program extras.
        SptDataMessage appMessage = null;
        if (instantPushMessage.hasMessageContent()) {
            appMessage = new SptDataMessage();
            appMessage.reported = true;
            if (instantPushMessage.hasMessageId()) {
                appMessage.globalId = instantPushMessage.getMessageId();
            }
            if (instantPushMessage.hasMessageContent()) {
                try {
                    PushProto.DataMessage message = PushProto.DataMessage.parseFrom(instantPushMessage.getMessageContent());
                    // Uses the same host-versus-app package rule as notifications. Here no
                    // separate appPackage copy is made.
                    if (message.hasMiniProgramHostPkg() && !TextUtils.isEmpty(message.getMiniProgramHostPkg())) {
                        //小程序即时消息
                        appMessage.packageName = message.getMiniProgramHostPkg();
                        if (message.hasAppPackageName()) {
                            appMessage.miniProgramPkg = message.getAppPackageName();
                        }
                    } else {
                        if (message.hasAppPackageName()) {
                            appMessage.packageName = message.getAppPackageName();
                        }
                        if (message.getRestrictedPackageNameCount() > 0) {
                            ProtocolStringList list = message.getRestrictedPackageNameList();
                            String pkg = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), appMessage.packageName, list);
                            appMessage.packageName = pkg;
                        }
                    }
                    if (message.hasContent()) {
                        appMessage.content = message.getContent();
                    }
                    if (message.hasDescription()) {
                        appMessage.description = message.getDescription();
                    }
                    if (message.hasPriority()) {
                        appMessage.priority = message.getPriority();
                    }
                    if (message.hasAppId()) {
                        appMessage.appId = message.getAppId();
                    }
                    if (message.hasForcedDelivery()) {
                        // forcedDelivery and the duplicate-by-content flag become 1 or 0. offline
                        // and offlineTtl are copied as returned.
                        appMessage.forcedDelivery = message.getForcedDelivery() ? 1 : 0;
                    }
                    if (message.hasRemoveDuplicateByContent()) {
                        appMessage.distinctByContent = message.getRemoveDuplicateByContent() ? 1 : 0;
                    }
                    if (message.hasOffline()) {
                        appMessage.offline = message.getOffline();
                    }
                    if (message.hasOfflineTtl()) {
                        appMessage.offlineTtl = message.getOfflineTtl();
                    }
                    if (message.hasCreateTime()) {
                        appMessage.createTime = message.getCreateTime();
                    }
                    if (message.hasTimeZone()) {
                        appMessage.timeZone = message.getTimeZone();
                    }
                    if (message.hasRegionCode()) {
                        appMessage.regionCode = message.getRegionCode();
                    }
                    if (message.hasLanguage()) {
                        appMessage.language = message.getLanguage();
                    }

                    if (message.hasVerifyRegistrationId()) {
                        // The verify flag is stored in intercepted and the registration id in
                        // uniqueId, since this model has no fields under the notification names.
                        appMessage.intercepted = message.getVerifyRegistrationId();
                    }

                    if (message.hasRegistrationId()) {
                        appMessage.uniqueId = message.getRegistrationId();
                    }
                    // Any notify id is taken, including zero, unlike the positive-only check for
                    // notifications. As for a pushed data message it goes to retryCount, the
                    // notifyID the app is handed; notifyId is the duplicate check's message id.
                    if (message.hasNotifyId()) {
                        appMessage.retryCount = message.getNotifyId();
                    }
                } catch (InvalidProtocolBufferException e) {
                    // A decode failure is only logged. The caller gets the object with only
                    // reported and globalId set.
                    McsLog.errorWithLineTag(e.getMessage());
                }
            }
        }
        return appMessage;
    }


    /**
     * 解析撤销消息
     *
     * @param instantPushMessage InstantPushMessage
     * @return 解析后的消息
     */
    public final BaseMessage2 parseRevokeMessage(PushProto.InstantPushMessage instantPushMessage) {
        // Returns null only when content is absent. Unlike the notification and data paths, there
        // is no mini-program branch.
        RevokeMessage complexMessage = null;
        if (instantPushMessage.hasMessageContent()) {
            complexMessage = new RevokeMessage();
            complexMessage.reported = true;
            if (instantPushMessage.hasMessageId()) {
                complexMessage.globalId = instantPushMessage.getMessageId();
            }
            if (instantPushMessage.hasMessageContent()) {
                try {
                    PushProto.RevokeMessage message = PushProto.RevokeMessage.parseFrom(instantPushMessage.getMessageContent());
                    if (message.hasAppPackageName()) {
                        complexMessage.packageName = message.getAppPackageName();
                    }
                    // When a restricted list is present, PackageHelper's pick replaces the app
                    // package. With no app package in the payload, the lookup receives an unset
                    // packageName.
                    if (message.getRestrictedPackageNameCount() > 0) {
                        ProtocolStringList list = message.getRestrictedPackageNameList();
                        String pkg = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), complexMessage.packageName, list);
                        complexMessage.packageName = pkg;
                    }
                    // Dispatch and the revoker read the revoked app's package as the app id.
                    complexMessage.appId = complexMessage.packageName;
                    if (message.hasMessageType()) {
                        // The payload's own message type goes through the model's setter rather
                        // than a public field.
                        complexMessage.setMessageType(message.getMessageType());
                    }
                    if (message.hasRevokeType()) {
                        complexMessage.revokeType = message.getRevokeType();
                    }
                    if (message.hasRevokeTaskId()) {
                        complexMessage.revokeTaskId = message.getRevokeTaskId();
                    }
                    if (message.hasRevokeMessageId()) {
                        complexMessage.revokeMessageId = message.getRevokeMessageId();
                    }
                    if (message.hasLevel()) {
                        complexMessage.revokeLevel = message.getLevel();
                    }
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("parseRevokeMessage--parse_result:" + complexMessage.toString());
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Logged only. The returned RevokeMessage then has no packageName, appId or
                    // revoke fields, just reported and globalId.
                    McsLog.errorWithLineTag(e.getMessage());
                }
            }
        }
        return complexMessage;
    }


    /**
     * 解析短信消息
     *
     * @param instantPushMessage InstantPushMessage
     * @return 解析后的消息
     */
    public final BaseMessage2 parseSmsMessage(PushProto.InstantPushMessage instantPushMessage) {
        // Mirrors the revoke path's package handling with an SMSMessage payload. It adds
        // SMS-specific appMsgId and expireTime, and turns the two flags into 1 or 0.
        SmsDataMessage appMessage = null;
        if (instantPushMessage.hasMessageContent()) {
            appMessage = new SmsDataMessage();
            appMessage.reported = true;
            if (instantPushMessage.hasMessageId()) {
                appMessage.globalId = instantPushMessage.getMessageId();
            }
            if (instantPushMessage.hasMessageContent()) {
                try {
                    PushProto.SMSMessage message = PushProto.SMSMessage.parseFrom(instantPushMessage.getMessageContent());
                    if (message.hasAppPackageName()) {
                        appMessage.packageName = message.getAppPackageName();
                    }
                    if (message.getRestrictedPackageNameCount() > 0) {
                        ProtocolStringList list = message.getRestrictedPackageNameList();
                        String pkg = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), appMessage.packageName, list);
                        appMessage.packageName = pkg;
                    }
                    if (message.hasContent()) {
                        appMessage.content = message.getContent();
                    }
                    if (message.hasPriority()) {
                        appMessage.priority = message.getPriority();
                    }
                    if (message.hasAppId()) {
                        appMessage.appId = message.getAppId();
                    }

                    if (message.hasForcedDelivery()) {
                        appMessage.forcedDelivery = message.getForcedDelivery() ? 1 : 0;
                    }
                    if (message.hasRemoveDuplicateByContent()) {
                        appMessage.distinctByContent = message.getRemoveDuplicateByContent() ? 1 : 0;
                    }

                    if (message.hasCreateTime()) {
                        appMessage.createTime = message.getCreateTime();
                    }

                    if (message.hasAppMsgId()) {
                        appMessage.appMsgId = message.getAppMsgId();
                    }
                    if (message.hasExpireTime()) {
                        appMessage.expireTime = message.getExpireTime();
                    }
                    if (message.hasTimeZone()) {
                        appMessage.timeZone = message.getTimeZone();
                    }
                    if (message.hasRegionCode()) {
                        appMessage.regionCode = message.getRegionCode();
                    }
                    if (message.hasLanguage()) {
                        appMessage.language = message.getLanguage();
                    }
                    if (McsLog.isLogEnabled()) {
                        McsLog.debug("parse_result:" + appMessage.toString());
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Logged only. The caller still receives the object with reported and globalId
                    // set and nothing else.
                    McsLog.errorWithLineTag(e.getMessage());
                }
            }
        }
        return appMessage;
    }

}
