/*
 * Turns decoded protobuf push payloads into the app's message objects: notifications, data
 * messages, SMS data, revokes, badges, seedling messages, extended data messages and VOIP cancels.
 * parse accepts a wrapper, an LTP message or a bare PushMessage, and every PushMessage goes
 * through parseByMessageType, which switches on the string type code and calls one parseX method.
 * Each parseX copies the envelope ids (sequence number, message id, task id), decodes the
 * messageContent bytes with the matching proto, and hands the decoded proto to a fillX method that
 * copies each present field. A decode failure is logged and the partly filled object is still
 * returned, while an envelope without messageContent yields null. Package resolution goes through
 * PackageHelper.findMultiAppPackage, and one cloud default is read from ConfigManager.
 */
package push.parser;

import app.log.McsLog;
import app.util.MiniProgramUtil;
import app.util.SystemUtil;
import app.config7.ConfigManager;
import packageutil.PackageHelper;

import android.text.TextUtils;


import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CountDownConverter;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SeedlingMessage;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.push.proto.PushProto;
import com.heytap.push.proto.StorageProto;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ProtocolStringList;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageParser with no instance fields, so one instance can serve every call. Besides
 * parse, the public parseX and fillX methods can be called directly. parseByMessageType also
 * accepts an already unwrapped PushMessage.
 */
public class PushMessageParser implements MessageParser {
    /**
     * Evaluates to "Debug_PushMessageParser". Every tagged log call in this class uses it, so
     * grepping logs for that string finds all of this parser's output.
     */
    public static final String TAG = "Debug_".concat(PushMessageParser.class.getSimpleName());
    /**
     * The type codes are matched by String equality in the switch of parseByMessageType, so a code
     * must match exactly. For example "13" reaches the badge parser, while "013" or "13 " falls to
     * the default branch and the message is dropped with null.
     */
    public static final String TYPE_BADGE = "13";
    public static final String TYPE_CIRCULAR_RANKING = "18";
    /**
     * TYPE_DATA and TYPE_DATA_ALT share one case label, so both codes produce an SptDataMessage
     * through parseDataMessage.
     */
    public static final String TYPE_DATA = "4";
    public static final String TYPE_DATA_ALT = "21";
    public static final String TYPE_EXTENDED_DATA = "24";
    public static final String TYPE_LOOP_NOTIFICATION = "16";
    public static final String TYPE_MULTI_APP_PULL = "53";
    public static final String TYPE_NOTIFICATION = "1";
    public static final String TYPE_RANKING_NOTIFICATION = "17";
    public static final String TYPE_RESERVED_23 = "23";
    public static final String TYPE_REVOKE = "6";
    public static final String TYPE_SEEDLING = "22";
    public static final String TYPE_SMS = "5";

    /**
     * Sets nothing. There are no fields to initialise, so this constructor and the int constructor
     * build identical objects.
     */
    public PushMessageParser() {
    }

    /**
     * The int argument is ignored, so this behaves exactly like the no-argument constructor.
     */
    public PushMessageParser(int unused) {
    }

    /**
     * Reached from parse only after hasPushMessage was checked, so the inner PushMessage is the
     * one actually carried rather than the proto default instance. The wrapper itself contributes
     * nothing else; only the inner message is dispatched.
     */
    private BaseMessage2 parseIPushMessage(PushProto.IPushMessage iPushMessage) {
        PushProto.PushMessage pushMessage = iPushMessage.getPushMessage();
        // The whole PushMessage is rendered into the log string only when logging is on, so the
        // potentially large toString is skipped in normal runs.
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debug("parseSptMessage--message: type=" + pushMessage.getMessageType() + ",msg=" + pushMessage);
        }
        return parseByMessageType(pushMessage);
    }

    /**
     * Decodes messageContent as a NotificationMessage itself and returns a VoipCancelMessage only
     * when the option is flagged VOIP, carries a VoIPMessage and that message's callAction is 1.
     * In every other case it returns null: content absent, decode error, not VOIP, or a different
     * call action. The test is the same one isVoipCancelMessage applies to an already decoded
     * proto.
     */
    public final VoipCancelMessage parseVoipCancelMessage(PushProto.PushMessage pushMessage) {
        if (pushMessage.hasMessageContent()) {
            try {
                PushProto.NotificationMessage notificationProto = PushProto.NotificationMessage.parseFrom(pushMessage.getMessageContent());
                // Each presence check comes before its getter, so an option that lacks isVoip or
                // lacks the VoIPMessage is never treated as a call, even if other VOIP fields
                // arrived.
                if (notificationProto.hasNotificationOption() && notificationProto.getNotificationOption().hasIsVoip() && notificationProto.getNotificationOption().getIsVoip() && notificationProto.getNotificationOption().hasVoipMessage()) {
                    PushProto.VoIPMessage voipMessage = notificationProto.getNotificationOption().getVoipMessage();
                    // An absent callAction is read as -1, which can never equal 1. For example, a
                    // VOIP message with callAction 0 skips this block and the method ends with
                    // null.
                    if ((voipMessage.hasCallAction() ? voipMessage.getCallAction() : -1) == 1) {
                        VoipCancelMessage voipCancelMessage = new VoipCancelMessage();
                        if (notificationProto.hasAppPackageName()) {
                            voipCancelMessage.appId = notificationProto.getAppPackageName();
                        }
                        if (notificationProto.hasNotifyId()) {
                            // The notify id is stored as a decimal string, e.g. notifyId 42
                            // becomes "42". It names the notification this cancel is aimed at.
                            voipCancelMessage.targetMessageId = String.valueOf(notificationProto.getNotifyId());
                        }
                        if (notificationProto.hasCreateTime()) {
                            voipCancelMessage.timestamp2 = notificationProto.getCreateTime();
                        }
                        if (pushMessage.hasMessageSequenceNo()) {
                            voipCancelMessage.sequenceNo = pushMessage.getMessageSequenceNo();
                        }
                        if (pushMessage.hasTaskId()) {
                            // The envelope's taskId is stored as targetTaskId, and its messageId
                            // becomes globalId below. The cancel therefore carries both the target
                            // and this push's own id.
                            voipCancelMessage.targetTaskId = pushMessage.getTaskId();
                        }
                        if (pushMessage.hasMessageId()) {
                            voipCancelMessage.globalId = pushMessage.getMessageId();
                        }
                        if (voipMessage.hasSequence()) {
                            voipCancelMessage.sequence = voipMessage.getSequence();
                        }
                        // The type is fixed to the string "4150", whatever the envelope's type
                        // code was. parseVoipCancelFromNotification sets the same value, so both
                        // cancel paths produce the same type.
                        voipCancelMessage.messageType = String.valueOf(4150);
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.debug("parseVOIPCancelMessage-result:" + voipCancelMessage);
                        }
                        return voipCancelMessage;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Only protobuf decode errors are caught. They are logged, and control falls
                // through to the final return of null.
                McsLog.errorLogThrowable(TAG, "Failed to parse when checking VOIP cancel message: " + e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Pure check on an already decoded proto. A null input yields false, which is what
     * parseNotificationProto hands over when content is missing or decoding failed; the caller
     * then continues with ordinary notification parsing. All four option conditions must hold and
     * callAction must be present and equal to 1; an absent callAction never counts as a cancel.
     */
    public final boolean isVoipCancelMessage(PushProto.NotificationMessage notificationMessage) {
        boolean isCancel = false;
        if (notificationMessage == null) {
            return false;
        }
        if (notificationMessage.hasNotificationOption() && notificationMessage.getNotificationOption().hasIsVoip() && notificationMessage.getNotificationOption().getIsVoip() && notificationMessage.getNotificationOption().hasVoipMessage()) {
            PushProto.VoIPMessage voipMessage = notificationMessage.getNotificationOption().getVoipMessage();
            if (voipMessage.hasCallAction() && voipMessage.getCallAction() == 1) {
                isCancel = true;
            }
        }
        return isCancel;
    }

    /**
     * Returns null when the envelope has no messageContent. Otherwise it returns a BadgeMessage
     * that carries the envelope ids. The badge fields are filled when the content decodes, and
     * left at their defaults when decoding fails.
     */
    public final BaseMessage2 parseBadgeMessage(PushProto.PushMessage pushMessage) {
        BadgeMessage result = null;
        if (pushMessage.hasMessageContent()) {
            BadgeMessage badgeMessage = new BadgeMessage();
            if (pushMessage.hasMessageSequenceNo()) {
                badgeMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                badgeMessage.globalId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                badgeMessage.taskId = pushMessage.getTaskId();
            }
            if (pushMessage.hasMessageContent()) {
                try {
                    // Decoding and filling are one step, so a decode failure leaves every badge
                    // field at its default. sequenceNo, globalId and taskId are already set at
                    // that point and survive into the returned object.
                    fillBadgeMessage(PushProto.BadgeMessage.parseFrom(pushMessage.getMessageContent()), badgeMessage);
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "Badge message parsed successfully: globalID=" + badgeMessage.globalId + ", badgeCounter=" + badgeMessage.badgeCounter);
                    }
                    // The verbose dump is gated by the logEnabled flag, which is separate from the
                    // isLogOrHLogEnabled check used for the info line above. One can be on while
                    // the other is off.
                    if (McsLog.logEnabled) {
                        McsLog.verbose("parseBadgeMessage-result:" + badgeMessage);
                    }
                } catch (InvalidProtocolBufferException e) {
                    McsLog.errorLogThrowable(TAG, "Failed to parse badge message: globalID=" + badgeMessage.globalId, e);
                }
            }
            result = badgeMessage;
        } else if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder sb = new StringBuilder("Badge message content is empty: taskID=");
            // A missing task id is printed as "none", so the warning still shows a value.
            sb.append(pushMessage.hasTaskId() ? pushMessage.getTaskId() : "none");
            McsLog.warnLogTagged(TAG, sb.toString());
        }
        return result;
    }

    /**
     * Copies badge fields from the decoded proto into the target. Fields absent from the proto
     * leave the target untouched, with two exceptions: displayType falls back to 0, and
     * messageExtra is always replaced. Package resolution runs first because the multi-app lookup
     * needs the package read from the proto.
     */
    public final void fillBadgeMessage(PushProto.BadgeMessage badgeProto, BadgeMessage badgeMessage) {
        // A non-empty mini program host becomes the package, and the mini program's own package is
        // stored in title. An empty host string counts as absent: host "" with appPackageName
        // "com.a" takes the else branch and the package becomes "com.a".
        if (badgeProto.hasMiniProgramHostPkg() && !TextUtils.isEmpty(badgeProto.getMiniProgramHostPkg())) {
            badgeMessage.setPackageName(badgeProto.getMiniProgramHostPkg());
            if (badgeProto.hasAppPackageName()) {
                badgeMessage.setTitle(badgeProto.getAppPackageName());
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Badge message-MiniProgram: globalID=" + badgeMessage.globalId + ", hostPkg=" + badgeProto.getMiniProgramHostPkg() + ", miniPkg=" + badgeMessage.getTitle());
            }
        } else {
            if (badgeProto.hasAppPackageName()) {
                badgeMessage.setPackageName(badgeProto.getAppPackageName());
            }
            // The restricted list is consulted only in this non-mini-program branch.
            // findMultiAppPackage receives the package just set (or whatever the message held if
            // appPackageName was absent), and its result replaces the package name outright.
            if (badgeProto.getRestrictedPackageNameCount() > 0) {
                ProtocolStringList restrictedPackageNameList = badgeProto.getRestrictedPackageNameList();
                String targetPackage = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), badgeMessage.getPackageName(), restrictedPackageNameList);
                if (McsLog.isLogOrHLogEnabled()) {
                    StringLogger.appendAndLog(new StringBuilder("Badge message-multi package handling: globalID=").append(badgeMessage.globalId).append(", original pkg=").append(badgeMessage.getPackageName()).append(", target pkg="), targetPackage, TAG);
                }
                badgeMessage.setPackageName(targetPackage);
            }
        }
        if (badgeProto.hasAppId()) {
            badgeMessage.setAppId(badgeProto.getAppId());
        }
        if (badgeProto.hasOfflineTtl()) {
            badgeMessage.setOfflineTtl(badgeProto.getOfflineTtl());
        }
        if (badgeProto.hasOffline()) {
            badgeMessage.setOffline(badgeProto.getOffline());
        }
        if (badgeProto.hasCreateTime()) {
            badgeMessage.setCreateTime(badgeProto.getCreateTime());
        }
        if (badgeProto.hasTimeZone()) {
            badgeMessage.timeZone = badgeProto.getTimeZone();
        }
        if (badgeProto.hasRegionCode()) {
            badgeMessage.regionCode = badgeProto.getRegionCode();
        }
        if (badgeProto.hasBadgeMessageCount()) {
            badgeMessage.setBadgeCounter(badgeProto.getBadgeMessageCount());
        }
        // verifyRegistrationId is stored as intercepted and registrationId as uniqueId. The target
        // names differ from the proto fields, so trace these values by the setter names.
        if (badgeProto.hasVerifyRegistrationId()) {
            badgeMessage.setIntercepted(badgeProto.getVerifyRegistrationId());
        }
        if (badgeProto.hasRegistrationId()) {
            badgeMessage.setUniqueId(badgeProto.getRegistrationId());
        }
        if (badgeProto.hasBadgeOperationType()) {
            badgeMessage.setBadgeOptionType(badgeProto.getBadgeOperationType());
        }
        // An absent showTimeType is written as 0 explicitly, instead of being left at whatever the
        // BadgeMessage held.
        if (badgeProto.hasShowTimeType()) {
            badgeMessage.setDisplayType(badgeProto.getShowTimeType());
        } else {
            badgeMessage.setDisplayType(0);
        }
        if (badgeProto.hasShowStartTime()) {
            badgeMessage.setStartTime(badgeProto.getShowStartTime());
        }
        if (badgeProto.hasShowEndTime()) {
            badgeMessage.setEndTime(badgeProto.getShowEndTime());
        }
        if (badgeProto.hasAction()) {
            // The ActionInfo takes the five action fields in the order type, activity, URL,
            // parameters, package name. Protobuf getters return defaults for unset fields, so a
            // partly filled action still produces an ActionInfo.
            badgeMessage.setActionInfo(new ActionInfo(badgeProto.getAction().getClickActionType(), badgeProto.getAction().getClickActionActivity(), badgeProto.getAction().getClickActionUrl(), badgeProto.getAction().getActionParameters(), badgeProto.getAction().getActionPackageName()));
        }
        // A fresh MessageExtra holding only the badge's tracks replaces any extra the message had.
        // With an empty track list the extra is still set, just empty.
        StorageProto.MessageExtra.Builder extraBuilder = StorageProto.MessageExtra.newBuilder();
        extraBuilder.addAllTracks(badgeProto.getTracksList());
        badgeMessage.setMessageExtra(extraBuilder.build());
    }

    /**
     * Converts proto buttons one to one, keeping input order and count. Every input button
     * produces an output entry, even one missing its name. Only fields present on the proto are
     * copied. When a button's restricted list is non-empty, the lookup result overrides the action
     * package name copied just before it.
     */
    public final List<ButtonMessage> parseButtons(List<PushProto.Button> list) {
        ArrayList<ButtonMessage> buttons = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ButtonMessage buttonMessage = new ButtonMessage();
            PushProto.Button button = list.get(i);
            if (button.hasName()) {
                buttonMessage.setName(button.getName());
            } else {
                // A nameless button is counted under "illegal_button_name" in the runtime status
                // store, but it stays in the result with no name set.
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("illegal_button_name");
            }
            if (button.hasClickActionType()) {
                buttonMessage.setClickActionType(button.getClickActionType());
            }
            if (button.hasClickActionActivity()) {
                buttonMessage.setClickActionActivity(button.getClickActionActivity());
            }
            if (button.hasClickActionUrl()) {
                buttonMessage.setClickActionUrl(button.getClickActionUrl());
            }
            if (button.hasActionParameters()) {
                buttonMessage.setActionParameters(button.getActionParameters());
            }
            if (button.hasActionPackageName()) {
                buttonMessage.setActionPackageName(list.get(i).getActionPackageName());
            }
            // The lookup starts from the proto's actionPackageName, which is an empty string when
            // unset, not from the notification's package. A button with actionPackageName "com.a"
            // and a restricted list therefore ends up with whatever package findMultiAppPackage
            // returns for "com.a".
            if (button.getActionRestrictedPackageNameCount() > 0) {
                ProtocolStringList actionRestrictedPackageNameList = button.getActionRestrictedPackageNameList();
                String targetPackage = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), button.getActionPackageName(), actionRestrictedPackageNameList);
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "Button-multi package handling: button name=" + (button.hasName() ? button.getName() : "none") + ", target pkg=" + targetPackage);
                }
                buttonMessage.setActionPackageName(targetPackage);
            }
            if (button.hasType()) {
                buttonMessage.setType(button.getType());
            }
            // A nested action, when present, is stored as its own ActionInfo alongside the flat
            // click fields copied above. Both sets of fields can be populated on the same button.
            if (button.hasAction()) {
                buttonMessage.setActionInfo(new ActionInfo(button.getAction().getClickActionType(), button.getAction().getClickActionActivity(), button.getAction().getClickActionUrl(), button.getAction().getActionParameters(), button.getAction().getActionPackageName()));
            }
            buttons.add(buttonMessage);
        }
        return buttons;
    }

    /**
     * Handles type code "24". It decodes messageContent as a DataMessage but builds a
     * CallKitMessage, and it does no nested notification, revoke or voice handling. It returns
     * null without content. A decode error is logged through errorWithLineTag, and the object
     * carrying only the envelope ids is still returned.
     */
    public final BaseMessage2 parseExtendedDataMessage(PushProto.PushMessage pushMessage) {
        CallKitMessage result = null;
        if (pushMessage.hasMessageContent()) {
            CallKitMessage callKitMessage = new CallKitMessage();
            if (pushMessage.hasMessageSequenceNo()) {
                callKitMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                callKitMessage.globalId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                callKitMessage.taskId = pushMessage.getTaskId();
            }
            if (pushMessage.hasMessageContent()) {
                try {
                    PushProto.DataMessage dataMessage = PushProto.DataMessage.parseFrom(pushMessage.getMessageContent());
                    // The same mini program rule as the other payloads applies: an empty host
                    // string counts as absent, so the app package becomes the package.
                    if (!dataMessage.hasMiniProgramHostPkg() || TextUtils.isEmpty(dataMessage.getMiniProgramHostPkg())) {
                        if (dataMessage.hasAppPackageName()) {
                            callKitMessage.packageName = dataMessage.getAppPackageName();
                        }
                    } else {
                        callKitMessage.packageName = dataMessage.getMiniProgramHostPkg();
                        if (dataMessage.hasAppPackageName()) {
                            callKitMessage.miniProgramPkg = dataMessage.getAppPackageName();
                        }
                    }
                    // Unlike the badge path, this lookup runs after either branch. For a mini
                    // program message it therefore starts from the host package, and its result
                    // replaces it.
                    if (dataMessage.getRestrictedPackageNameCount() > 0) {
                        ProtocolStringList restrictedPackageNameList = dataMessage.getRestrictedPackageNameList();
                        callKitMessage.packageName = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), callKitMessage.packageName, restrictedPackageNameList);
                    }
                    if (dataMessage.hasContent()) {
                        callKitMessage.content = dataMessage.getContent();
                    }
                    if (dataMessage.hasDescription()) {
                        callKitMessage.description = dataMessage.getDescription();
                    }
                    if (dataMessage.hasPriority()) {
                        callKitMessage.priority = dataMessage.getPriority();
                    }
                    if (dataMessage.hasAppId()) {
                        callKitMessage.appId = dataMessage.getAppId();
                    }
                    // Boolean flags are stored as ints, 1 for true and 0 for false. An absent flag
                    // leaves the field at its default instead of writing 0.
                    if (dataMessage.hasForcedDelivery()) {
                        callKitMessage.forcedDelivery = dataMessage.getForcedDelivery() ? 1 : 0;
                    }
                    if (dataMessage.hasRemoveDuplicateByContent()) {
                        callKitMessage.distinctByContent = dataMessage.getRemoveDuplicateByContent() ? 1 : 0;
                    }
                    if (dataMessage.hasOffline()) {
                        callKitMessage.offline = dataMessage.getOffline();
                    }
                    if (dataMessage.hasOfflineTtl()) {
                        callKitMessage.offlineTtl = dataMessage.getOfflineTtl();
                    }
                    if (dataMessage.hasCreateTime()) {
                        callKitMessage.createTime = dataMessage.getCreateTime();
                    }
                    if (dataMessage.hasTimeZone()) {
                        callKitMessage.timeZone = dataMessage.getTimeZone();
                    }
                    if (dataMessage.hasRegionCode()) {
                        callKitMessage.regionCode = dataMessage.getRegionCode();
                    }
                    if (dataMessage.hasLanguage()) {
                        callKitMessage.language = dataMessage.getLanguage();
                    }
                    if (dataMessage.hasVerifyRegistrationId()) {
                        callKitMessage.intercepted = dataMessage.getVerifyRegistrationId();
                    }
                    if (dataMessage.hasRegistrationId()) {
                        callKitMessage.uniqueId = dataMessage.getRegistrationId();
                    }
                    // The proto's notifyId is stored in retryCount, the same mapping
                    // parseDataMessage uses. Code reading the notify id of these messages has to
                    // look there.
                    if (dataMessage.hasNotifyId()) {
                        callKitMessage.retryCount = dataMessage.getNotifyId();
                    }
                    // The inner DataMessage's messageType is copied as is. Dispatch has already
                    // happened on the envelope's code, so this value does not change which parser
                    // ran.
                    if (dataMessage.hasMessageType()) {
                        callKitMessage.messageType = dataMessage.getMessageType();
                    }
                    if (McsLog.isDebugEnabled()) {
                        McsLog.debugTagged(TAG, " new message data parsed :" + callKitMessage.toString());
                    }
                } catch (InvalidProtocolBufferException e) {
                    McsLog.errorWithLineTag(e.getMessage());
                }
            }
            result = callKitMessage;
        }
        return result;
    }

    /**
     * Handles type codes "4" and "21". It builds an SptDataMessage from the decoded DataMessage
     * and attaches nested notification, revoke and voice payloads when the data message carries
     * them. It returns null without content; on a decode error the envelope ids are kept and
     * everything else stays at its default.
     */
    public final BaseMessage2 parseDataMessage(PushProto.PushMessage pushMessage) {
        SptDataMessage result = null;
        if (pushMessage.hasMessageContent()) {
            SptDataMessage sptDataMessage = new SptDataMessage();
            if (pushMessage.hasMessageSequenceNo()) {
                sptDataMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                sptDataMessage.globalId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                sptDataMessage.taskId = pushMessage.getTaskId();
            }
            if (pushMessage.hasMessageContent()) {
                try {
                    PushProto.DataMessage dataMessage = PushProto.DataMessage.parseFrom(pushMessage.getMessageContent());
                    // When the host is empty and appPackageName is also missing, the package stays
                    // unset and only a warning is logged. The multi-app lookup below would then
                    // start from that unset value.
                    if (!dataMessage.hasMiniProgramHostPkg() || TextUtils.isEmpty(dataMessage.getMiniProgramHostPkg())) {
                        if (dataMessage.hasAppPackageName()) {
                            sptDataMessage.packageName = dataMessage.getAppPackageName();
                        } else if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.warnLogTagged(TAG, "Data message-package name missing: globalID=" + sptDataMessage.globalId);
                        }
                    } else {
                        sptDataMessage.packageName = dataMessage.getMiniProgramHostPkg();
                        if (dataMessage.hasAppPackageName()) {
                            sptDataMessage.miniProgramPkg = dataMessage.getAppPackageName();
                        }
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.debugLogTagged(TAG, "Data message-MiniProgram: globalID=" + sptDataMessage.globalId + ", hostPkg=" + dataMessage.getMiniProgramHostPkg() + ", miniPkg=" + sptDataMessage.miniProgramPkg);
                        }
                    }
                    // The lookup runs after the mini program step, so it starts from whichever
                    // package was chosen there, and its result replaces it.
                    if (dataMessage.getRestrictedPackageNameCount() > 0) {
                        ProtocolStringList restrictedPackageNameList = dataMessage.getRestrictedPackageNameList();
                        String targetPackage = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), sptDataMessage.packageName, restrictedPackageNameList);
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.debugLogTagged(TAG, "Data message-multi package handling: globalID=" + sptDataMessage.globalId + ", original pkg=" + sptDataMessage.packageName + ", target pkg=" + targetPackage);
                        }
                        sptDataMessage.packageName = targetPackage;
                    }
                    if (dataMessage.hasContent()) {
                        sptDataMessage.content = dataMessage.getContent();
                    }
                    if (dataMessage.hasDescription()) {
                        sptDataMessage.description = dataMessage.getDescription();
                    }
                    if (dataMessage.hasPriority()) {
                        sptDataMessage.priority = dataMessage.getPriority();
                    }
                    if (dataMessage.hasAppId()) {
                        sptDataMessage.appId = dataMessage.getAppId();
                    }
                    if (dataMessage.hasForcedDelivery()) {
                        sptDataMessage.forcedDelivery = dataMessage.getForcedDelivery() ? 1 : 0;
                    }
                    if (dataMessage.hasRemoveDuplicateByContent()) {
                        sptDataMessage.distinctByContent = dataMessage.getRemoveDuplicateByContent() ? 1 : 0;
                    }
                    if (dataMessage.hasOffline()) {
                        sptDataMessage.offline = dataMessage.getOffline();
                    }
                    if (dataMessage.hasOfflineTtl()) {
                        sptDataMessage.offlineTtl = dataMessage.getOfflineTtl();
                    }
                    if (dataMessage.hasCreateTime()) {
                        sptDataMessage.createTime = dataMessage.getCreateTime();
                    }
                    if (dataMessage.hasTimeZone()) {
                        sptDataMessage.timeZone = dataMessage.getTimeZone();
                    }
                    if (dataMessage.hasRegionCode()) {
                        sptDataMessage.regionCode = dataMessage.getRegionCode();
                    }
                    if (dataMessage.hasLanguage()) {
                        sptDataMessage.language = dataMessage.getLanguage();
                    }
                    if (dataMessage.hasVerifyRegistrationId()) {
                        sptDataMessage.intercepted = dataMessage.getVerifyRegistrationId();
                    }
                    if (dataMessage.hasRegistrationId()) {
                        sptDataMessage.uniqueId = dataMessage.getRegistrationId();
                    }
                    if (dataMessage.hasNotifyId()) {
                        sptDataMessage.retryCount = dataMessage.getNotifyId();
                    }
                    if (dataMessage.hasMessageType()) {
                        sptDataMessage.messageType = dataMessage.getMessageType();
                    }
                    if (dataMessage.hasNotificationCondition()) {
                        sptDataMessage.notificationCondition = dataMessage.getNotificationCondition();
                    }
                    // The nested notification is filled with the outer envelope, so its
                    // deliverTime extra comes from this push. Afterwards its packageName and
                    // appPackage are overwritten with the data message's resolved package. The
                    // overwrite must stay after fillNotificationMessage, which sets both from the
                    // nested proto.
                    if (dataMessage.hasNotification()) {
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.infoLogTagged(TAG, "Data message contains notification: globalID=" + sptDataMessage.globalId);
                        }
                        NotificationMessage2 notificationMessage = new NotificationMessage2();
                        fillNotificationMessage(pushMessage, dataMessage.getNotification(), notificationMessage);
                        notificationMessage.packageName = sptDataMessage.packageName;
                        notificationMessage.appPackage = sptDataMessage.packageName;
                        sptDataMessage.notification = notificationMessage;
                    }
                    if (dataMessage.hasRevoke()) {
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.infoLogTagged(TAG, "Data message contains revoke: globalID=" + sptDataMessage.globalId);
                        }
                        // fillRevokeMessage resolves a package from the nested revoke proto. The
                        // assignment after it replaces that package with the data message's, so
                        // the outer package is the one the revoke carries.
                        RevokeMessage revokeMessage = new RevokeMessage();
                        fillRevokeMessage(dataMessage.getRevoke(), revokeMessage);
                        revokeMessage.packageName = sptDataMessage.packageName;
                        sptDataMessage.revoke = revokeMessage;
                    }
                    if (dataMessage.hasVoice()) {
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.infoLogTagged(TAG, "Data message contains voice: globalID=" + sptDataMessage.globalId);
                        }
                        // fillVoiceMessage sets no package, so the data message's package assigned
                        // next is the only package the voice payload carries.
                        VoiceMessage voiceMessage = new VoiceMessage();
                        fillVoiceMessage(dataMessage.getVoice(), voiceMessage);
                        voiceMessage.packageName = sptDataMessage.packageName;
                        sptDataMessage.tts = voiceMessage;
                    }
                    // keepAliveTtl is copied only when present. It is read after the nested
                    // payloads, but it does not depend on them.
                    if (dataMessage.hasKeepAliveTtl()) {
                        sptDataMessage.keepAliveTtl = dataMessage.getKeepAliveTtl();
                    }
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "Data message parsed successfully:" + sptDataMessage.toString());
                    }
                } catch (InvalidProtocolBufferException e) {
                    McsLog.errorLogThrowable(TAG, "Failed to parse data message" + e.getMessage(), e);
                }
            }
            result = sptDataMessage;
        } else if (McsLog.isLogOrHLogEnabled()) {
            McsLog.warnLogTagged(TAG, "Data message content is empty");
        }
        return result;
    }

    /**
     * Replaces materialImages' image list with one ImageInfo per non-null proto image, in index
     * order. With a count of zero it returns the input untouched, so an earlier image list
     * survives. It returns the same instance it was given.
     */
    public MaterialImages parseImages(PushProto.NotificationOption notificationOption, MaterialImages materialImages) {
        int imagesCount = notificationOption.getImagesCount();
        if (imagesCount <= 0) {
            return materialImages;
        }
        ArrayList<MaterialImages.ImageInfo> imageInfos = new ArrayList<>(imagesCount);
        for (int i = 0; i < imagesCount; i++) {
            PushProto.Image images = notificationOption.getImages(i);
            if (images == null) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.warnLogTagged(TAG, "parseImageModelInOption Image is null at index=" + i);
                }
            } else {
                // url and type are copied without presence checks, so an image that lacks them
                // gets the protobuf default values rather than being skipped.
                MaterialImages.ImageInfo imageInfo = new MaterialImages.ImageInfo(0);
                imageInfo.url = images.getUrl();
                imageInfo.type = images.getType();
                int colorsCount = images.getColorsCount();
                if (colorsCount > 0) {
                    // Empty color strings are dropped. For example colors ["#FFFFFF", "",
                    // "#000000"] yield a two-entry list. With no colors at all, the ImageInfo's
                    // colors field is never assigned.
                    ArrayList<String> colorList = new ArrayList<>(colorsCount);
                    for (int j = 0; j < colorsCount; j++) {
                        String colors = images.getColors(j);
                        if (!TextUtils.isEmpty(colors)) {
                            colorList.add(colors);
                        }
                    }
                    imageInfo.colors = colorList;
                }
                imageInfos.add(imageInfo);
            }
        }
        materialImages.setImageInfos(imageInfos);
        return materialImages;
    }

    /**
     * LTP messages carry no type code or content bytes, so nothing is decoded and the method
     * always returns a result. The result is fixed as online (offline false) and already reported,
     * before any field is read.
     */
    public final BaseMessage2 parseLtpMessage(PushProto.LTPMessage ltpMessage) {
        SptDataMessage sptDataMessage = new SptDataMessage();
        sptDataMessage.offline = false;
        sptDataMessage.reported = true;
        if (ltpMessage.hasMessageId()) {
            sptDataMessage.globalId = ltpMessage.getMessageId();
        }
        if (ltpMessage.hasAppPackageName()) {
            sptDataMessage.packageName = ltpMessage.getAppPackageName();
        }
        if (ltpMessage.hasContent()) {
            sptDataMessage.content = ltpMessage.getContent();
        }
        // A registration id sets uniqueId and also switches intercepted on. Without one,
        // intercepted keeps its default.
        if (ltpMessage.hasRegistrationId()) {
            sptDataMessage.uniqueId = ltpMessage.getRegistrationId();
            sptDataMessage.intercepted = true;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(TAG, "LTP message parsed successfully: globalID=" + sptDataMessage.globalId + ", appPkg=" + sptDataMessage.packageName);
        }
        return sptDataMessage;
    }

    /**
     * Used by the loop, ranking, circular ranking and multi-app pull types, which each set their
     * own style on the result. It decodes the content itself. It returns null without content, and
     * a message with only the envelope ids when decoding fails.
     */
    public final NotificationMessage2 parseNotificationMessage(PushProto.PushMessage pushMessage) {
        NotificationMessage2 result = null;
        if (pushMessage.hasMessageContent()) {
            NotificationMessage2 notificationMessage = new NotificationMessage2();
            if (pushMessage.hasMessageSequenceNo()) {
                notificationMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                notificationMessage.globalId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                notificationMessage.taskId = pushMessage.getTaskId();
            }
            if (pushMessage.hasMessageContent()) {
                try {
                    fillNotificationMessage(pushMessage, PushProto.NotificationMessage.parseFrom(pushMessage.getMessageContent()), notificationMessage);
                    // Mini program extras are added only after the message is fully filled. When
                    // decoding fails, this call is skipped together with the fill.
                    MiniProgramUtil.addMessageExtras(notificationMessage);
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "Notification message parsed successfully result:" + notificationMessage);
                    }
                } catch (InvalidProtocolBufferException e) {
                    McsLog.errorLogThrowable(TAG, "Failed to parse notification message" + e.getMessage(), e);
                }
            }
            result = notificationMessage;
        } else if (McsLog.isLogOrHLogEnabled()) {
            McsLog.warnLogTagged(TAG, "Notification message content is empty");
        }
        return result;
    }

    /**
     * Variant for the plain notification type, where parseByMessageType has already decoded the
     * proto to test for a VOIP cancel. It still returns null when the envelope has no content. A
     * null proto, which comes from a decode failure, gives a message carrying only the envelope
     * ids.
     */
    public final NotificationMessage2 parseNotificationWithContent(PushProto.PushMessage pushMessage, PushProto.NotificationMessage notificationProto) {
        NotificationMessage2 result = null;
        if (pushMessage.hasMessageContent()) {
            NotificationMessage2 notificationMessage = new NotificationMessage2();
            if (pushMessage.hasMessageSequenceNo()) {
                notificationMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                notificationMessage.globalId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                notificationMessage.taskId = pushMessage.getTaskId();
            }
            if (notificationProto != null) {
                fillNotificationMessage(pushMessage, notificationProto, notificationMessage);
                MiniProgramUtil.addMessageExtras(notificationMessage);
                if (McsLog.isLogOrHLogEnabled()) {
                    StringLogger.appendAndLog(new StringBuilder("parseNotificationMessage--done: messsageId = "), notificationMessage.globalId, TAG);
                }
            }
            result = notificationMessage;
        }
        return result;
    }

    /**
     * Copies a decoded NotificationMessage into the target in a fixed order: package resolution,
     * flat display fields, buttons, group keep number, notification tag and option materials, then
     * a MessageExtra built from materials, VOIP data, option extras and envelope data, and finally
     * arrive time and first-start flags. Later steps read values set by earlier ones, such as the
     * package for the tag and accept button, so moving a step changes results.
     */
    public final void fillNotificationMessage(PushProto.PushMessage pushMessage, PushProto.NotificationMessage notificationProto, NotificationMessage2 notificationMessage) {
        // An empty host string counts as no mini program, so the plain app package path runs.
        if (!notificationProto.hasMiniProgramHostPkg() || TextUtils.isEmpty(notificationProto.getMiniProgramHostPkg())) {
            if (notificationProto.hasAppPackageName()) {
                notificationMessage.setPackageName(notificationProto.getAppPackageName());
            } else if (McsLog.isLogOrHLogEnabled()) {
                StringBuilder sb = new StringBuilder("Notification message-package name missing: globalID=");
                sb.append(notificationMessage.globalId);
                sb.append(", title=");
                sb.append(notificationProto.hasTitle() ? notificationProto.getTitle() : "none");
                McsLog.warnLogTagged(TAG, sb.toString());
            }
            // The restricted lookup runs only for messages that are not mini programs. It starts
            // from the package just set, and its result becomes the package.
            if (notificationProto.getRestrictedPackageNameCount() > 0) {
                ProtocolStringList restrictedPackageNameList = notificationProto.getRestrictedPackageNameList();
                String targetPackage = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), notificationMessage.getPackageName(), restrictedPackageNameList);
                if (McsLog.isLogOrHLogEnabled()) {
                    StringLogger.appendAndLog(new StringBuilder("Notification message-multi package handling: globalID=").append(notificationMessage.globalId).append(", original pkg=").append(notificationMessage.getPackageName()).append(", target pkg="), targetPackage, TAG);
                }
                notificationMessage.setPackageName(targetPackage);
            }
        } else {
            // For a mini program the host is the package, the app package goes to miniProgramPkg,
            // and no multi-app lookup happens.
            notificationMessage.setPackageName(notificationProto.getMiniProgramHostPkg());
            if (notificationProto.hasAppPackageName()) {
                notificationMessage.miniProgramPkg = notificationProto.getAppPackageName();
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Notification message-MiniProgram: globalID=" + notificationMessage.globalId + ", hostPkg=" + notificationProto.getMiniProgramHostPkg() + ", miniPkg=" + notificationMessage.getMiniProgramPkg());
            }
        }
        // The store writes the package as appPackage and reads it back there.
        notificationMessage.appPackage = notificationMessage.getPackageName();
        if (notificationProto.hasTitle()) {
            notificationMessage.setTitle(notificationProto.getTitle());
        }
        if (notificationProto.hasContent()) {
            notificationMessage.setContent(notificationProto.getContent());
        }
        if (notificationProto.hasAppId()) {
            notificationMessage.setAppId(notificationProto.getAppId());
        }
        if (notificationProto.hasActionParameters()) {
            notificationMessage.setActionParams(notificationProto.getActionParameters());
        }
        if (notificationProto.hasClickActionActivity()) {
            notificationMessage.setActionActivity(notificationProto.getClickActionActivity());
        }
        if (notificationProto.hasClickActionType()) {
            notificationMessage.setActionType(notificationProto.getClickActionType());
        }
        if (notificationProto.hasClickActionUrl()) {
            notificationMessage.setActionUrl(notificationProto.getClickActionUrl());
        }
        if (notificationProto.hasOfflineTtl()) {
            notificationMessage.setOfflineTtl(notificationProto.getOfflineTtl());
        }
        if (notificationProto.hasOffline()) {
            notificationMessage.setOffline(notificationProto.getOffline());
        }
        if (notificationProto.hasCreateTime()) {
            notificationMessage.setCreateTime(notificationProto.getCreateTime());
        }
        if (notificationProto.hasDistinctByContent()) {
            notificationMessage.setDistinctByContent(notificationProto.getDistinctByContent());
        }
        if (notificationProto.hasPriority()) {
            notificationMessage.setPriority(notificationProto.getPriority());
        }
        if (notificationProto.hasForcedDelivery()) {
            notificationMessage.setForcedDelivery(notificationProto.getForcedDelivery());
        }
        if (notificationProto.hasLights()) {
            notificationMessage.setLights(notificationProto.getLights());
        }
        if (notificationProto.hasSound()) {
            notificationMessage.setSound(notificationProto.getSound());
        }
        if (notificationProto.hasVibrate()) {
            notificationMessage.setVibrate(notificationProto.getVibrate());
        }
        if (notificationProto.hasShowStartTime()) {
            notificationMessage.setStartTime(notificationProto.getShowStartTime());
        }
        if (notificationProto.hasShowEndTime()) {
            notificationMessage.setEndTime(notificationProto.getShowEndTime());
        }
        // The show type is copied only when present. It is logged first with the message id, so
        // the log line appears even if the setter rejects the value.
        if (notificationProto.hasShowTimeType()) {
            if (McsLog.isLogOrHLogEnabled()) {
                StringLogger.appendAndLog(new StringBuilder("msg show type: ").append(notificationProto.getShowTimeType()).append(", globalID="), notificationMessage.globalId, TAG);
            }
            notificationMessage.setShowType(notificationProto.getShowTimeType());
        }
        if (notificationProto.hasLogoUrl()) {
            notificationMessage.setLogoUrl(notificationProto.getLogoUrl());
        }
        if (notificationProto.hasSubTitle()) {
            notificationMessage.setSubTitle(notificationProto.getSubTitle());
        }
        if (notificationProto.hasLockScreenShow()) {
            notificationMessage.setShowAtLockScreen(notificationProto.getLockScreenShow());
        }
        if (notificationProto.hasTopScreenShow()) {
            notificationMessage.setShowAtTopScreen(notificationProto.getTopScreenShow());
        }
        if (notificationProto.hasDisturb()) {
            notificationMessage.setShowAtDisturb(notificationProto.getDisturb());
        }
        if (notificationProto.hasTimeZone()) {
            notificationMessage.timeZone = notificationProto.getTimeZone();
        }
        if (notificationProto.hasRegionCode()) {
            notificationMessage.regionCode = notificationProto.getRegionCode();
        }
        if (notificationProto.hasLanguage()) {
            notificationMessage.language = notificationProto.getLanguage();
        }
        if (notificationProto.hasChannelId()) {
            notificationMessage.channelId = notificationProto.getChannelId();
        }
        if (notificationProto.hasStyle()) {
            notificationMessage.setStyle(notificationProto.getStyle());
        }
        if (notificationProto.hasBigPictureUrl()) {
            notificationMessage.setPictureUrl(notificationProto.getBigPictureUrl());
        }
        if (notificationProto.hasSortPriority()) {
            notificationMessage.setSortPriority(notificationProto.getSortPriority());
        }
        if (notificationProto.hasBadgeMessageCount()) {
            notificationMessage.setBadgeCounter(notificationProto.getBadgeMessageCount());
        }
        if (notificationProto.hasHighPriorityCount()) {
            notificationMessage.setHighPriorityCount(notificationProto.getHighPriorityCount());
        }
        if (notificationProto.hasHighPriorityShowStartTime()) {
            notificationMessage.setHighPriorityStartTime(notificationProto.getHighPriorityShowStartTime());
        }
        if (notificationProto.hasHighPriorityShowEndTime()) {
            notificationMessage.setHighPriorityEndTime(notificationProto.getHighPriorityShowEndTime());
        }
        if (notificationProto.hasVerifyRegistrationId()) {
            notificationMessage.verifyRegistrationId = notificationProto.getVerifyRegistrationId();
        }
        if (notificationProto.hasRegistrationId()) {
            notificationMessage.registerId = notificationProto.getRegistrationId();
        }
        if (notificationProto.hasNotifyId()) {
            notificationMessage.setNotifyId(notificationProto.getNotifyId());
        }
        // Absent or 0 both become 172800; any other value is kept, e.g. showTtl 3600 stays 3600.
        // The else branch writes the default explicitly, so showTtl is set on every message.
        if (notificationProto.hasShowTtl()) {
            long showTtl = notificationProto.getShowTtl();
            if (showTtl == 0) {
                if (McsLog.isLogOrHLogEnabled()) {
                    StringLogger.appendAndLog(new StringBuilder("ShowTtl is 0, using default: 172800, globalID="), notificationMessage.globalId, TAG);
                }
                showTtl = 172800;
            }
            notificationMessage.showTtl = showTtl;
        } else {
            notificationMessage.showTtl = 172800L;
        }
        if (notificationProto.hasBadgeOperationType()) {
            notificationMessage.setBadgeOptionType(notificationProto.getBadgeOperationType());
        }
        if (notificationProto.hasMessageImportanceLevel()) {
            notificationMessage.setImportantLevel(notificationProto.getMessageImportanceLevel());
        }
        if (notificationProto.hasMessageKeepNumber()) {
            notificationMessage.setKeepNumber(notificationProto.getMessageKeepNumber());
        }
        if (notificationProto.hasMessageAutoDelete()) {
            // The auto-delete flag is stored as 1 or 0, and only when present.
            notificationMessage.setAutoDeleteMessage(notificationProto.getMessageAutoDelete() ? 1 : 0);
        }
        if (notificationProto.hasPSortPriority()) {
            notificationMessage.setSortLevel(notificationProto.getPSortPriority());
        }
        if (notificationProto.hasAppNotificationVerify()) {
            notificationMessage.setAppNotificationVerify(notificationProto.getAppNotificationVerify());
        }
        if (notificationProto.hasDisplayNumber()) {
            notificationMessage.setDisplayNumber(notificationProto.getDisplayNumber());
        }
        if (notificationProto.hasLussDelayTime()) {
            notificationMessage.setLussDelayTime(notificationProto.getLussDelayTime());
        }
        if (notificationProto.hasLightUpScreenShow()) {
            notificationMessage.setLightUpScreenShow(notificationProto.getLightUpScreenShow());
        }
        if (notificationProto.hasIsCommercial()) {
            notificationMessage.isCommercial = notificationProto.getIsCommercial() ? 1 : 0;
        }
        // Buttons set here can be replaced later. A VOIP notification with an accept action gets a
        // single-button list from applyAcceptAction, and the proto buttons are then gone.
        if (notificationProto.getButtonsCount() > 0) {
            notificationMessage.setButtons(parseButtons(notificationProto.getButtonsList()));
        }
        if (notificationProto.hasUseSecondaryAction()) {
            notificationMessage.setUseSecondaryAction(notificationProto.getUseSecondaryAction());
        }
        if (notificationProto.hasSecondaryClickActionType()) {
            notificationMessage.setSecondaryClickActionType(notificationProto.getSecondaryClickActionType());
        }
        if (notificationProto.hasSecondaryClickActionActivity()) {
            notificationMessage.setSecondaryClickActionActivity(notificationProto.getSecondaryClickActionActivity());
        }
        if (notificationProto.hasSecondaryClickActionUrl()) {
            notificationMessage.setSecondaryClickActionUrl(notificationProto.getSecondaryClickActionUrl());
        }
        if (notificationProto.hasSecondaryActionParameters()) {
            notificationMessage.setSecondaryActionParameters(notificationProto.getSecondaryActionParameters());
        }
        if (notificationProto.hasMediumPictureUrl()) {
            notificationMessage.setMediumPictureUrl(notificationProto.getMediumPictureUrl());
        }
        if (notificationProto.getMultiPictureUrlCount() > 0) {
            notificationMessage.setPictureUrls(notificationProto.getMultiPictureUrlList());
        }
        if (notificationProto.hasMUrl()) {
            notificationMessage.setMUrl(notificationProto.getMUrl());
        }
        if (notificationProto.hasNotificationGroupKeepNumber()) {
            if (McsLog.isLogOrHLogEnabled()) {
                StringBuilder sb2 = new StringBuilder("Notification group keep number: ");
                sb2.append(notificationProto.getNotificationGroupKeepNumber());
                sb2.append(", globalID=");
                StringLogger.appendAndLog(sb2, notificationMessage.globalId, TAG);
            }
            notificationMessage.setNotificationGroupKeepNumber(notificationProto.getNotificationGroupKeepNumber());
        }
        // callType stays -1 unless a VOIP message with a callType is present. It is read only
        // inside the VOIP branch below.
        int callType = -1;
        // The cloud lookup runs whenever the keep number read back at this point is -1, so a proto
        // value of -1 triggers it as well.
        if (notificationMessage.getNotificationGroupKeepNumber() == -1) {
            // Fall back to the cloud setting; a cloud value of -1 means 5
            int keepNumber = ConfigManager.getInstance().getIntOrDefault("notification_group_keep_number", -2);
            // Worked values: cloud 3 is stored as 3, cloud -1 becomes 5, and a missing key yields
            // the default -2, which is stored as is.
            if (keepNumber == -1) {
                keepNumber = 5;
            }
            if (McsLog.isLogOrHLogEnabled()) {
                StringLogger.appendAndLog(new StringBuilder("Reading notification group keep number from cloud: ").append(keepNumber).append(", globalID="), notificationMessage.globalId, TAG);
            }
            notificationMessage.setNotificationGroupKeepNumber(keepNumber);
        }
        // The tag starts as the resolved package. Only the recommend type 2 case below changes it.
        notificationMessage.notificationTag = notificationMessage.getPackageName();
        if (notificationProto.hasNotificationOption()) {
            // The option is turned into MaterialImages once and read back from the message. If the
            // getter returns null, the recommend and third-party handling are skipped.
            notificationMessage.setNotificationOption(parseNotificationOption(notificationProto));
            MaterialImages materialImages = notificationMessage.getNotificationOption();
            if (materialImages != null) {
                notificationMessage.setExcellentRecommendType(materialImages.getRecommendType());
                // For recommend type 2 the tag becomes the package, a dash and the hashCode of the
                // recommended app name, or of the package when that name is empty. For example
                // package "com.a" with app name "Shop" gives "com.a-" followed by
                // "Shop".hashCode(), so different recommended apps get different tags.
                if (materialImages.getRecommendType() == 2) {
                    notificationMessage.setExcellentRecommendAppName(materialImages.getExcellentAppName());
                    String groupName = TextUtils.isEmpty(notificationMessage.getExcellentRecommendAppName()) ? notificationMessage.getPackageName() : notificationMessage.getExcellentRecommendAppName();
                    notificationMessage.notificationTag = notificationMessage.getPackageName() + "-" + groupName.hashCode();
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "Excellent recommend message: globalID=" + notificationMessage.globalId + ", displayName=" + notificationMessage.getExcellentRecommendAppName() + ", bizPkg=" + notificationMessage.getBizAppPackageName());
                    }
                } else if (!TextUtils.isEmpty(materialImages.getThirdPackageName()) && !TextUtils.equals(materialImages.getThirdPackageName(), notificationMessage.getPackageName())) {
                    materialImages.setThirdPartyJump(true);
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "Third-party jump message: globalID=" + notificationMessage.globalId + ", appPkg=" + notificationMessage.getPackageName() + ", thirdPkg=" + materialImages.getThirdPackageName());
                    }
                }
            }
        }
        List materialsList;
        // Each proto material is passed through MiniProgramUtil.addMaterialExtras, and the
        // returned values are collected in input order. That list replaces the proto list before
        // being added to the extra.
        if (notificationProto.getMaterialsList() != null) {
            materialsList = notificationProto.getMaterialsList();
            if (materialsList != null) {
                ArrayList list = new ArrayList<>(materialsList.size());
                for (PushProto.Material material : (List<PushProto.Material>) materialsList) {
                    list.add(MiniProgramUtil.addMaterialExtras(notificationMessage, material));
                }
                materialsList = list;
            }
        } else {
            materialsList = null;
        }
        StorageProto.MessageExtra.Builder extraBuilder = StorageProto.MessageExtra.newBuilder().addAllMaterials(materialsList);
        if (notificationProto.hasNotificationOption()) {
            PushProto.NotificationOption notificationOption = notificationProto.getNotificationOption();
            // Missing VOIP fields become -1. The heads-up stay time is duration times 1000, e.g.
            // duration 30 becomes 30000, while an absent duration stays -1 rather than becoming
            // -1000.
            if (notificationOption.hasIsVoip() && notificationOption.getIsVoip() && notificationProto.getNotificationOption().hasVoipMessage()) {
                PushProto.VoIPMessage voipMessage = notificationProto.getNotificationOption().getVoipMessage();
                extraBuilder.setCallType(voipMessage.hasCallType() ? voipMessage.getCallType() : -1);
                extraBuilder.setCallAction(voipMessage.hasCallAction() ? voipMessage.getCallAction() : -1);
                extraBuilder.setHeadsupStayTime(voipMessage.hasDuration() ? voipMessage.getDuration() * 1000 : -1);
                if (voipMessage.hasSequence()) {
                    extraBuilder.setSequence(voipMessage.getSequence());
                }
                // Style 15 overrides any style the proto set earlier in this method.
                notificationMessage.setStyle(15);
                int callAction = voipMessage.hasCallAction() ? voipMessage.getCallAction() : -1;
                if (voipMessage.hasCallType()) {
                    callType = voipMessage.getCallType();
                }
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.infoLogTagged(TAG, "VOIP message parsing: globalID=" + notificationMessage.globalId + ", callAction=" + callAction + ", callType=" + callType + ", sequence=" + (voipMessage.hasSequence() ? (Object) Integer.valueOf(voipMessage.getSequence()) : "none"));
                }
                // callAction 0 with callType 1 gives display style 48, and callAction 0 with any
                // other or absent callType gives 47. Any other callAction, including an absent one
                // read as -1, gives 49.
                if (callAction == 0) {
                    notificationMessage.setMessageDisplayStyle(callType == 1 ? 48 : 47);
                } else {
                    notificationMessage.setMessageDisplayStyle(49);
                }
                // applyAcceptAction returns the same object, so the reassignment keeps the message
                // being filled. It runs after package resolution because the accept button takes
                // the message's package.
                notificationMessage = applyAcceptAction(voipMessage, notificationMessage);
            }
            // The score is copied whether or not the option is VOIP. The remaining option fields
            // below likewise apply to every message that has an option.
            if (notificationProto.getNotificationOption().hasScore()) {
                notificationMessage.setScore(notificationProto.getNotificationOption().getScore());
            }
            // Option tracks are appended to the builder. Track values from anywhere else do not
            // appear in this method.
            extraBuilder.addAllTracks(notificationProto.getNotificationOption().getTracksList());
            if (notificationProto.getNotificationOption().hasBizExt()) {
                extraBuilder.setBizExt(notificationProto.getNotificationOption().getBizExt());
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debug("biz extension info: " + notificationProto.getNotificationOption().getBizExt() + ", globalID=" + notificationMessage.globalId);
                }
            }
            if (notificationProto.getNotificationOption().hasNoShowContent()) {
                extraBuilder.setNoShowContent(notificationProto.getNotificationOption().getNoShowContent());
            }
            // A true downloadMessage sets target type 1. The download package name is copied
            // independently of this flag, so a target package can be set without the download
            // target type.
            if (notificationProto.getNotificationOption().getDownloadMessage()) {
                notificationMessage.setTargetType(1);
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.infoLogTagged(TAG, "Download message: globalID=" + notificationMessage.globalId + ", targetPkg=" + (notificationProto.getNotificationOption().hasDownloadPackageName() ? notificationProto.getNotificationOption().getDownloadPackageName() : "none"));
                }
            }
            if (notificationProto.getNotificationOption().hasDownloadPackageName()) {
                notificationMessage.setTargetPackage(notificationProto.getNotificationOption().getDownloadPackageName());
            }
            if (notificationProto.getNotificationOption().hasDownloadCompleteMessage()) {
                extraBuilder.setDownloadCompleteMessage(notificationProto.getNotificationOption().getDownloadCompleteMessage());
            }
            if (notificationProto.getNotificationOption().hasDownloadType()) {
                extraBuilder.setDownloadType(notificationProto.getNotificationOption().getDownloadType());
            }
            if (notificationProto.getNotificationOption().hasActionDownloadToken()) {
                extraBuilder.setActionDownloadToken(notificationProto.getNotificationOption().getActionDownloadToken());
            }
            // A downloading entry is built only when both app name and action are present. Its
            // title reuses the app name, and its content is set to an empty string.
            if (notificationProto.getNotificationOption().hasDownloadingMessage() && notificationProto.getNotificationOption().getDownloadingMessage().hasAppName() && notificationProto.getNotificationOption().getDownloadingMessage().hasAction()) {
                extraBuilder.setLocalDownloadingMessage(StorageProto.LocalDownloadingMessage.newBuilder().setAppName(notificationProto.getNotificationOption().getDownloadingMessage().getAppName()).setAction(notificationProto.getNotificationOption().getDownloadingMessage().getAction()).setTitle(notificationProto.getNotificationOption().getDownloadingMessage().getAppName()).setContent("").build());
            }
            if (notificationProto.getNotificationOption().hasThirdAction()) {
                extraBuilder.setThirdAction(notificationProto.getNotificationOption().getThirdAction());
            }
            if (notificationProto.getNotificationOption().hasSendToDcc()) {
                extraBuilder.setSendToDcc(notificationProto.getNotificationOption().getSendToDcc());
            }
            // topLandscapeBarShow is dropped on fold devices and copied otherwise.
            // parseNotificationOption applies the same rule to topNotificationBarShow.
            if (notificationProto.getNotificationOption().hasTopLandscapeBarShow()) {
                if (McsLog.isLogOrHLogEnabled()) {
                    StringLogger.appendAndLog(new StringBuilder("TopLandscapeBarShow processing: isFoldDisplay=").append(SystemUtil.isFoldDevice()).append(", globalID="), notificationMessage.globalId, TAG);
                }
                if (!SystemUtil.isFoldDevice()) {
                    extraBuilder.setTopLandscapeBarShow(notificationProto.getNotificationOption().getTopLandscapeBarShow());
                }
            }
        }
        if (notificationProto.hasMaterialUpdateUrl()) {
            extraBuilder.setMaterialUpdateUrl(notificationProto.getMaterialUpdateUrl());
        }
        if (notificationProto.hasTitleSuffixType()) {
            extraBuilder.setTitleSuffixType(notificationProto.getTitleSuffixType());
        }
        if (notificationProto.hasTitleSuffixValue()) {
            extraBuilder.setTitleSuffixValue(notificationProto.getTitleSuffixValue());
        }
        if (notificationProto.hasClassifyChannelId()) {
            extraBuilder.setClassifyChannelId(notificationProto.getClassifyChannelId());
        }
        // The report map entries are copied in full from the proto into the extra.
        if (notificationProto.getReportMapList() != null) {
            extraBuilder.addAllReportMap(notificationProto.getReportMapList());
        }
        if (notificationProto.hasShowTtlAfterFirstStart()) {
            extraBuilder.setShowTtlAfterFirstStart(notificationProto.getShowTtlAfterFirstStart());
        }
        // deliverTime comes from the envelope, not from the notification proto. For a notification
        // nested in a data message, it is the outer push's time.
        if (pushMessage.hasDeliverTime()) {
            extraBuilder.setDeliverTime(pushMessage.getDeliverTime());
        }
        if (notificationProto.hasMpsMessageType()) {
            extraBuilder.setMpsMessageType(notificationProto.getMpsMessageType());
        }
        // The minor-protection flag is set in both branches, false when absent, so the built extra
        // always carries an explicit value.
        if (notificationProto.hasIsMinor()) {
            extraBuilder.setMinorProtectionMessage(notificationProto.getIsMinor());
            if (McsLog.isLogOrHLogEnabled()) {
                StringBuilder sb4 = new StringBuilder("parse MinorProtectionMessage:");
                sb4.append(notificationProto.getIsMinor());
                sb4.append(", globalID=");
                StringLogger.appendAndLog(sb4, notificationMessage.globalId, TAG);
            }
        } else {
            extraBuilder.setMinorProtectionMessage(false);
        }
        // The extra is built once, after every step that writes to extraBuilder. Anything added to
        // the builder after this line would not reach the message.
        notificationMessage.setMessageExtInfo(new MessageExtInfo(extraBuilder.build(), null));
        // Arrive time is the device clock in milliseconds at parse time, not a value from the
        // payload.
        notificationMessage.setArriveTime(System.currentTimeMillis());
        if (notificationProto.hasFilterMessagesContent()) {
            notificationMessage.setFilterMessagesContent(notificationProto.getFilterMessagesContent());
        }
        if (notificationProto.hasFirstStart()) {
            notificationMessage.setFirstLaunchApp(notificationProto.getFirstStart());
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "Notification message parsed successfully: " + notificationMessage.toString());
        }
    }

    /**
     * Returns null when the content is absent or decoding fails, so callers must accept null.
     * parseByMessageType passes the result to isVoipCancelMessage and
     * parseNotificationWithContent, both of which check for null.
     */
    public final PushProto.NotificationMessage parseNotificationProto(PushProto.PushMessage pushMessage) {
        PushProto.NotificationMessage notificationMessage = null;
        if (pushMessage.hasMessageContent()) {
            try {
                notificationMessage = PushProto.NotificationMessage.parseFrom(pushMessage.getMessageContent());
            } catch (InvalidProtocolBufferException e) {
                McsLog.errorLogThrowable(TAG, "Failed to parse NotificationMessage, error:" + e.getMessage(), e);
            }
        }
        return notificationMessage;
    }

    /**
     * Revoke results store the envelope's message id in messageId rather than globalId. Logs for
     * revokes therefore print messageId under the globalID label.
     */
    public final BaseMessage2 parseRevokeMessage(PushProto.PushMessage pushMessage) {
        RevokeMessage result = null;
        if (pushMessage.hasMessageContent()) {
            RevokeMessage revokeMessage = new RevokeMessage();
            if (pushMessage.hasMessageSequenceNo()) {
                revokeMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                revokeMessage.messageId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                revokeMessage.taskId = pushMessage.getTaskId();
            }
            if (pushMessage.hasMessageContent()) {
                try {
                    // Decode and fill happen together, so a decode error leaves only the three
                    // envelope ids set on the returned revoke.
                    fillRevokeMessage(PushProto.RevokeMessage.parseFrom(pushMessage.getMessageContent()), revokeMessage);
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "Revoke message parsed successfully result:" + revokeMessage.toString());
                    }
                } catch (InvalidProtocolBufferException e) {
                    McsLog.errorLogThrowable(TAG, "Failed to parse revoke message: " + e.getMessage(), e);
                }
            }
            result = revokeMessage;
        } else if (McsLog.isLogOrHLogEnabled()) {
            McsLog.warnLogTagged(TAG, "Revoke message content is empty");
        }
        return result;
    }

    /**
     * Resolves the revoke's package first, then derives appId from it and copies the revoke target
     * fields. The mini program app package goes to title, as in the badge path.
     */
    public final void fillRevokeMessage(PushProto.RevokeMessage revokeProto, RevokeMessage revokeMessage) {
        if (revokeProto.hasMiniProgramHostPkg() && !TextUtils.isEmpty(revokeProto.getMiniProgramHostPkg())) {
            revokeMessage.setPackageName(revokeProto.getMiniProgramHostPkg());
            if (revokeProto.hasAppPackageName()) {
                revokeMessage.setTitle(revokeProto.getAppPackageName());
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Revoke message-MiniProgram: globalID=" + revokeMessage.messageId + ", hostPkg=" + revokeProto.getMiniProgramHostPkg() + ", miniPkg=" + revokeMessage.getTitle());
            }
        } else if (revokeProto.hasAppPackageName()) {
            revokeMessage.setPackageName(revokeProto.getAppPackageName());
        } else if (McsLog.isLogOrHLogEnabled()) {
            McsLog.warnLogTagged(TAG, "Revoke message-package name missing: globalID=" + revokeMessage.messageId);
        }
        // The lookup runs after either branch. It starts from whichever package was set there, or
        // from the message's earlier value if neither branch set one, and its result replaces it.
        if (revokeProto.getRestrictedPackageNameCount() > 0) {
            ProtocolStringList restrictedPackageNameList = revokeProto.getRestrictedPackageNameList();
            String targetPackage = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), revokeMessage.getPackageName(), restrictedPackageNameList);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Revoke message-multi package handling: globalID=" + revokeMessage.messageId + ", original pkg=" + revokeMessage.getPackageName() + ", target pkg=" + targetPackage + ", pkgChanged=" + (!TextUtils.equals(revokeMessage.getPackageName(), targetPackage)));
            }
            revokeMessage.setPackageName(targetPackage);
        }
        // Dispatch and the revoker read the revoked app's package as the app id.
        revokeMessage.setAppId(revokeMessage.getPackageName());
        if (revokeProto.hasRevokeType()) {
            revokeMessage.setRevokeType(revokeProto.getRevokeType());
        }
        if (revokeProto.hasRevokeTaskId()) {
            revokeMessage.setRevokeTaskId(revokeProto.getRevokeTaskId());
        }
        if (revokeProto.hasRevokeMessageId()) {
            revokeMessage.setRevokeMessageId(revokeProto.getRevokeMessageId());
        }
        // The level goes to setRevokeLevel. Revoke type, task id and message id are copied only
        // when present, so an empty revoke proto leaves all of them at their defaults.
        if (revokeProto.hasLevel()) {
            revokeMessage.setRevokeLevel(revokeProto.getLevel());
        }
        if (revokeProto.hasNotifyId()) {
            // Dispatch and the revoker read a revoke's notify id from retryCount, as the stored
            // revokes hold it; notifyId is the message id that duplicates are told by.
            revokeMessage.setRetryCount(revokeProto.getNotifyId());
        }
        if (revokeProto.hasMessageType()) {
            revokeMessage.setMessageType(revokeProto.getMessageType());
        }
    }

    /**
     * Live-view fields are read only when the option's seeding flag is present and true. Otherwise
     * the result carries just the package name (its app id too) and ids. A decode failure returns only the ids.
     */
    public final SeedlingMessage parseSeedlingMessage(PushProto.PushMessage pushMessage) {
        SeedlingMessage result = null;
        if (pushMessage.hasMessageContent()) {
            SeedlingMessage seedlingMessage = new SeedlingMessage(0);
            if (pushMessage.hasMessageSequenceNo()) {
                seedlingMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                seedlingMessage.globalId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                seedlingMessage.taskId = pushMessage.getTaskId();
            }
            if (pushMessage.hasMessageContent()) {
                try {
                    // The seedling payload is decoded with the same NotificationMessage proto as
                    // ordinary notifications, but only the package and option fields below are
                    // read.
                    PushProto.NotificationMessage notificationProto = PushProto.NotificationMessage.parseFrom(pushMessage.getMessageContent());
                    if (notificationProto.hasAppPackageName()) {
                        seedlingMessage.packageName = notificationProto.getAppPackageName();
                        seedlingMessage.appId = notificationProto.getAppPackageName();
                    }
                    if (notificationProto.hasNotificationOption()) {
                        PushProto.NotificationOption notificationOption = notificationProto.getNotificationOption();
                        if (notificationOption.hasSeeding() && notificationOption.getSeeding()) {
                            // The trace id is taken whenever the seeding flag is true, even if no
                            // live view message follows.
                            if (notificationOption.hasSeedingTraceId()) {
                                seedlingMessage.seedlingTraceId = notificationOption.getSeedingTraceId();
                            }
                            if (McsLog.isLogOrHLogEnabled()) {
                                McsLog.debugLogTagged(TAG, "Seedling message-parsing started: globalID=" + seedlingMessage.globalId + ", traceId=" + seedlingMessage.seedlingTraceId);
                            }
                            if (notificationOption.hasLiveViewMessage()) {
                                PushProto.LiveViewMessage liveViewMessage = notificationOption.getLiveViewMessage();
                                if (liveViewMessage.hasActivityId()) {
                                    seedlingMessage.activityId = liveViewMessage.getActivityId();
                                }
                                if (liveViewMessage.hasOperation()) {
                                    seedlingMessage.operation = liveViewMessage.getOperation();
                                }
                                if (liveViewMessage.hasEvent()) {
                                    seedlingMessage.eventType = liveViewMessage.getEvent();
                                }
                                if (liveViewMessage.hasCountDown()) {
                                    // The countdown is converted by CountDownConverter rather than
                                    // copied as the proto object.
                                    seedlingMessage.countDownInfo = CountDownConverter.convert(liveViewMessage.getCountDown());
                                }
                                if (liveViewMessage.hasServiceId()) {
                                    seedlingMessage.serviceId = liveViewMessage.getServiceId();
                                }
                                if (liveViewMessage.hasIntentId()) {
                                    seedlingMessage.intentId = liveViewMessage.getIntentId();
                                }
                                if (liveViewMessage.hasPolicyName()) {
                                    seedlingMessage.policyName = liveViewMessage.getPolicyName();
                                }
                                if (liveViewMessage.hasSubdomain()) {
                                    seedlingMessage.subdomain = liveViewMessage.getSubdomain();
                                }
                                if (liveViewMessage.hasMetisEvent()) {
                                    seedlingMessage.metisEvent = liveViewMessage.getMetisEvent();
                                }
                                if (liveViewMessage.hasEventCode()) {
                                    seedlingMessage.eventCode = liveViewMessage.getEventCode();
                                }
                            }
                        }
                    }
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "Seedling message parsed successfully: globalID=" + seedlingMessage.globalId + ", activityId=" + seedlingMessage.activityId);
                    }
                    // As in the badge parser, the verbose dump is gated by logEnabled, separately
                    // from the info line above.
                    if (McsLog.logEnabled) {
                        McsLog.verbose("parse_result:" + seedlingMessage.toString());
                    }
                } catch (InvalidProtocolBufferException e) {
                    McsLog.errorLogThrowable(TAG, "Failed to parse Seedling message:" + e.getMessage(), e);
                }
            }
            result = seedlingMessage;
        } else if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder sb = new StringBuilder("Seedling message content is empty: taskID=");
            sb.append(pushMessage.hasTaskId() ? pushMessage.getTaskId() : "none");
            McsLog.warnLogTagged(TAG, sb.toString());
        }
        return result;
    }

    /**
     * Handles type code "5". There is no mini program handling, and the restricted lookup starts
     * from appPackageName. It returns null without content, and only the envelope ids on a decode
     * error.
     */
    public final BaseMessage2 parseSmsMessage(PushProto.PushMessage pushMessage) {
        SmsDataMessage result = null;
        if (pushMessage.hasMessageContent()) {
            SmsDataMessage smsDataMessage = new SmsDataMessage();
            if (pushMessage.hasMessageSequenceNo()) {
                smsDataMessage.sequenceNo = pushMessage.getMessageSequenceNo();
            }
            if (pushMessage.hasMessageId()) {
                smsDataMessage.globalId = pushMessage.getMessageId();
            }
            if (pushMessage.hasTaskId()) {
                smsDataMessage.taskId = pushMessage.getTaskId();
            }
            if (pushMessage.hasMessageContent()) {
                try {
                    PushProto.SMSMessage smsMessage = PushProto.SMSMessage.parseFrom(pushMessage.getMessageContent());
                    if (smsMessage.hasAppPackageName()) {
                        smsDataMessage.packageName = smsMessage.getAppPackageName();
                    }
                    // When appPackageName was absent, the lookup starts from the package field's
                    // current value, and its result is stored either way.
                    if (smsMessage.getRestrictedPackageNameCount() > 0) {
                        ProtocolStringList restrictedPackageNameList = smsMessage.getRestrictedPackageNameList();
                        String targetPackage = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), smsDataMessage.packageName, restrictedPackageNameList);
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.debugLogTagged(TAG, "SMS message-multi package handling: globalID=" + smsDataMessage.globalId + ", original pkg=" + smsDataMessage.packageName + ", target pkg=" + targetPackage);
                        }
                        smsDataMessage.packageName = targetPackage;
                    }
                    if (smsMessage.hasContent()) {
                        smsDataMessage.content = smsMessage.getContent();
                    }
                    if (smsMessage.hasPriority()) {
                        smsDataMessage.priority = smsMessage.getPriority();
                    }
                    if (smsMessage.hasAppId()) {
                        smsDataMessage.appId = smsMessage.getAppId();
                    }
                    // As in the data parsers, booleans become 1 or 0 and absent flags leave the
                    // defaults.
                    if (smsMessage.hasForcedDelivery()) {
                        smsDataMessage.forcedDelivery = smsMessage.getForcedDelivery() ? 1 : 0;
                    }
                    if (smsMessage.hasRemoveDuplicateByContent()) {
                        smsDataMessage.distinctByContent = smsMessage.getRemoveDuplicateByContent() ? 1 : 0;
                    }
                    if (smsMessage.hasCreateTime()) {
                        smsDataMessage.createTime = smsMessage.getCreateTime();
                    }
                    if (smsMessage.hasAppMsgId()) {
                        smsDataMessage.appMsgId = smsMessage.getAppMsgId();
                    }
                    if (smsMessage.hasExpireTime()) {
                        smsDataMessage.expireTime = smsMessage.getExpireTime();
                    }
                    if (smsMessage.hasTimeZone()) {
                        smsDataMessage.timeZone = smsMessage.getTimeZone();
                    }
                    if (smsMessage.hasRegionCode()) {
                        smsDataMessage.regionCode = smsMessage.getRegionCode();
                    }
                    if (smsMessage.hasLanguage()) {
                        smsDataMessage.language = smsMessage.getLanguage();
                    }
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.infoLogTagged(TAG, "SMS data message parsed successfully parse_result:" + smsDataMessage.toString());
                    }
                } catch (InvalidProtocolBufferException e) {
                    McsLog.errorLogThrowable(TAG, "Failed to parse SMS data message" + e.getMessage(), e);
                }
            }
            result = smsDataMessage;
        } else if (McsLog.isLogOrHLogEnabled()) {
            McsLog.warnLogTagged(TAG, "SMS data message content is empty");
        }
        return result;
    }

    /**
     * Builds a fresh MaterialImages from the notification's option, copying only present fields,
     * then appends images and texts onto the same instance. The caller must have checked
     * hasNotificationOption first; otherwise the protobuf default option yields an object with
     * mostly unset fields.
     */
    public final MaterialImages parseNotificationOption(PushProto.NotificationMessage notificationMessage) {
        PushProto.NotificationOption notificationOption = notificationMessage.getNotificationOption();
        MaterialImages materialImages = new MaterialImages();
        if (notificationOption.hasBgPictureUrl()) {
            materialImages.bgPictureUrl = notificationOption.getBgPictureUrl();
        }
        if (notificationOption.hasIcon()) {
            materialImages.icon = notificationOption.getIcon();
        }
        if (notificationOption.hasLabel()) {
            materialImages.label = notificationOption.getLabel();
        }
        if (notificationOption.hasUnfold()) {
            materialImages.unfold = notificationOption.getUnfold();
        }
        // The background color list is taken only when non-empty, so an empty proto list leaves
        // bgColors at its default.
        if (notificationOption.getBgColorCount() > 0) {
            materialImages.bgColors = notificationOption.getBgColorList();
        }
        if (notificationOption.hasIconGroupNum()) {
            materialImages.iconGroupNum = notificationOption.getIconGroupNum();
        }
        if (notificationOption.hasUnfoldGroupNum()) {
            materialImages.unfoldGroupNum = notificationOption.getUnfoldGroupNum();
        }
        if (notificationOption.hasBgGroupNum()) {
            materialImages.bgGroupNum = notificationOption.getBgGroupNum();
        }
        if (notificationOption.hasTopNotificationBarShow()) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "TopLandscapeBarShow processing: isFoldDisplay=" + SystemUtil.isFoldDevice());
            }
            if (!SystemUtil.isFoldDevice()) {
                materialImages.topNotificationBarShow = notificationOption.getTopNotificationBarShow();
            }
        }
        if (notificationOption.hasLabelNum()) {
            materialImages.labelNum = notificationOption.getLabelNum();
        }
        if (notificationOption.hasThirdPackageName()) {
            materialImages.thirdPackageName = notificationOption.getThirdPackageName();
        }
        // The third-party lookup starts from the proto's thirdPackageName, which is empty when
        // unset, and replaces the value copied above. It runs whenever the restricted list is
        // non-empty, even without a third package.
        if (notificationOption.getThirdRestrictedPackageNameCount() > 0) {
            ProtocolStringList thirdRestrictedPackageNameList = notificationOption.getThirdRestrictedPackageNameList();
            String targetPackage = PackageHelper.findMultiAppPackage(BaseApplication.getAppContext(), notificationOption.getThirdPackageName(), thirdRestrictedPackageNameList);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Third-party jump-multi package handling, target pkg=" + targetPackage);
            }
            materialImages.thirdPackageName = targetPackage;
        }
        if (notificationOption.hasThirdClickActionType()) {
            materialImages.thirdClickActionType = notificationOption.getThirdClickActionType();
        }
        if (notificationOption.hasThirdActionParameters()) {
            materialImages.thirdActionParameters = notificationOption.getThirdActionParameters();
        }
        if (notificationOption.hasThirdClickActionUrl()) {
            materialImages.thirdClickActionUrl = notificationOption.getThirdClickActionUrl();
        }
        if (notificationOption.hasThirdClickActionActivity()) {
            materialImages.thirdClickActivity = notificationOption.getThirdClickActionActivity();
        }
        if (notificationOption.hasCategory()) {
            materialImages.category = notificationOption.getCategory();
        }
        if (notificationOption.hasShowAppName()) {
            materialImages.showAppName = notificationOption.getShowAppName();
        }
        if (notificationOption.hasScreenOnShow()) {
            materialImages.screenOnShow = notificationOption.getScreenOnShow();
        }
        if (notificationOption.hasBigPictureDowngrade()) {
            materialImages.bigPictureDowngrade = notificationOption.getBigPictureDowngrade();
        }
        if (notificationOption.hasIsVoip()) {
            materialImages.isVoip = notificationOption.getIsVoip();
        }
        // Images and texts are filled last. Each returns early with no entries and leaves the
        // corresponding list untouched.
        parseImages(notificationOption, materialImages);
        parseTexts(notificationOption, materialImages);
        return materialImages;
    }

    /**
     * Mirrors parseImages for text entries. A count of zero returns the input unchanged, empty
     * color strings are dropped, and the same instance is returned with its text list replaced.
     */
    public MaterialImages parseTexts(PushProto.NotificationOption notificationOption, MaterialImages materialImages) {
        int textsCount = notificationOption.getTextsCount();
        if (textsCount <= 0) {
            return materialImages;
        }
        ArrayList<MaterialImages.TextInfo> textInfos = new ArrayList<>(textsCount);
        for (int i = 0; i < textsCount; i++) {
            PushProto.Text texts = notificationOption.getTexts(i);
            if (texts != null) {
                MaterialImages.TextInfo textInfo = new MaterialImages.TextInfo(0);
                textInfo.content = texts.getContent();
                textInfo.type = texts.getType();
                int colorsCount = texts.getColorsCount();
                if (colorsCount > 0) {
                    ArrayList<String> colorList = new ArrayList<>(colorsCount);
                    for (int j = 0; j < colorsCount; j++) {
                        String colors = texts.getColors(j);
                        if (!TextUtils.isEmpty(colors)) {
                            colorList.add(colors);
                        }
                    }
                    textInfo.colors = colorList;
                }
                textInfos.add(textInfo);
            }
        }
        materialImages.setTextInfos(textInfos);
        return materialImages;
    }

    /**
     * Copies only present voice fields, so absent ones keep the VoiceMessage defaults. No package
     * is set here; parseDataMessage assigns it afterwards.
     */
    public final void fillVoiceMessage(PushProto.VoiceMessage voiceProto, VoiceMessage voiceMessage) {
        if (voiceProto.hasPayMoney()) {
            voiceMessage.setPayMoney(voiceProto.getPayMoney());
        }
        if (voiceProto.hasOtherMoney()) {
            voiceMessage.setOtherMoney(voiceProto.getOtherMoney());
        }
        if (voiceProto.hasTemplateType()) {
            voiceMessage.setTemplateType(voiceProto.getTemplateType());
        }
        if (voiceProto.hasMinVolume()) {
            voiceMessage.setMinVolume(voiceProto.getMinVolume());
        }
        if (voiceProto.hasSupportSilence()) {
            voiceMessage.setSupportSilence(voiceProto.getSupportSilence());
        }
        if (voiceProto.hasSupportNotDisturb()) {
            voiceMessage.setSupportNotDisturb(voiceProto.getSupportNotDisturb());
        }
        if (voiceProto.hasTtsModel()) {
            voiceMessage.setTtsModel(voiceProto.getTtsModel());
        }
        if (voiceProto.hasTtsSpeaker()) {
            voiceMessage.setTtsSpeaker(voiceProto.getTtsSpeaker());
        }
        // separatePushVoice is stored through setSeparatePushAndVoice, which has a different name
        // from the proto field.
        if (voiceProto.hasSeparatePushVoice()) {
            voiceMessage.setSeparatePushAndVoice(voiceProto.getSeparatePushVoice());
        }
        if (voiceProto.hasSpeakContent()) {
            voiceMessage.setSpeakContent(voiceProto.getSpeakContent());
        }
        if (voiceProto.hasExt()) {
            voiceMessage.setExt(voiceProto.getExt());
        }
        if (voiceProto.hasLockTime()) {
            voiceMessage.setLockTime(voiceProto.getLockTime());
        }
    }

    /**
     * Without an accept action, the message and its buttons are left untouched. With one, the
     * button list is replaced by a single entry whose package is the message's resolved package
     * rather than the action's own package name. The same instance is returned.
     */
    public final NotificationMessage2 applyAcceptAction(PushProto.VoIPMessage voipMessage, NotificationMessage2 notificationMessage) {
        if (voipMessage.hasAcceptAction()) {
            ArrayList<ButtonMessage> buttons = new ArrayList<>(1);
            PushProto.Action acceptAction = voipMessage.getAcceptAction();
            if (acceptAction != null) {
                ButtonMessage buttonMessage = new ButtonMessage();
                buttonMessage.setActionPackageName(notificationMessage.getPackageName());
                buttonMessage.setActionParameters(acceptAction.getActionParameters());
                buttonMessage.setClickActionType(acceptAction.getClickActionType());
                buttonMessage.setClickActionActivity(acceptAction.getClickActionActivity());
                buttonMessage.setClickActionUrl(acceptAction.getClickActionUrl());
                buttons.add(buttonMessage);
                notificationMessage.setButtons(buttons);
            }
        }
        return notificationMessage;
    }

    /**
     * parseByMessageType calls this only after isVoipCancelMessage returned true for the same
     * proto, so the VOIP message read on the first line is known to be present. It builds the same
     * VoipCancelMessage fields as parseVoipCancelMessage, without decoding again.
     */
    public final VoipCancelMessage parseVoipCancelFromNotification(PushProto.PushMessage pushMessage, PushProto.NotificationMessage notificationMessage) {
        PushProto.VoIPMessage voipMessage = notificationMessage.getNotificationOption().getVoipMessage();
        VoipCancelMessage voipCancelMessage = new VoipCancelMessage();
        if (notificationMessage.hasAppPackageName()) {
            voipCancelMessage.appId = notificationMessage.getAppPackageName();
        }
        if (notificationMessage.hasNotifyId()) {
            voipCancelMessage.targetMessageId = String.valueOf(notificationMessage.getNotifyId());
        }
        if (notificationMessage.hasCreateTime()) {
            voipCancelMessage.timestamp2 = notificationMessage.getCreateTime();
        }
        if (pushMessage.hasMessageSequenceNo()) {
            voipCancelMessage.sequenceNo = pushMessage.getMessageSequenceNo();
        }
        if (pushMessage.hasTaskId()) {
            voipCancelMessage.targetTaskId = pushMessage.getTaskId();
        }
        if (pushMessage.hasMessageId()) {
            voipCancelMessage.globalId = pushMessage.getMessageId();
        }
        if (voipMessage.hasSequence()) {
            voipCancelMessage.sequence = voipMessage.getSequence();
        }
        // The same fixed type string as in parseVoipCancelMessage, so both cancel paths are
        // indistinguishable downstream.
        voipCancelMessage.messageType = String.valueOf(4150);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "VOIP cancel message parsed successfully: globalID=" + voipCancelMessage.globalId + ", sequence=" + voipCancelMessage.sequence);
        }
        return voipCancelMessage;
    }

    /**
     * Dispatches a push message to the parser matching its message type.
     */
    public final BaseMessage2 parseByMessageType(PushProto.PushMessage pushMessage) {
        // A PushMessage without a type code skips the switch and ends in the unknown-type warning
        // and null.
        if (pushMessage.hasMessageType()) {
            String messageType = pushMessage.getMessageType();
            switch (messageType) {
                case TYPE_NOTIFICATION: {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing notification message");
                    }
                    // The plain notification type decodes once and reuses the proto for the cancel
                    // check and for the parse. A VOIP cancel never becomes a notification.
                    PushProto.NotificationMessage notificationProto = parseNotificationProto(pushMessage);
                    if (isVoipCancelMessage(notificationProto)) {
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.infoLogTagged(TAG, "Detected VOIP cancel message");
                        }
                        return parseVoipCancelFromNotification(pushMessage, notificationProto);
                    }
                    // When decoding failed, the proto here is null, and the result is a
                    // notification carrying only the envelope ids.
                    return parseNotificationWithContent(pushMessage, notificationProto);
                }
                case TYPE_DATA:
                case TYPE_DATA_ALT:
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing data message: type=".concat(messageType));
                    }
                    return parseDataMessage(pushMessage);
                case TYPE_SMS:
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing SMS data message");
                    }
                    return parseSmsMessage(pushMessage);
                case TYPE_REVOKE:
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing revoke message");
                    }
                    return parseRevokeMessage(pushMessage);
                case TYPE_BADGE:
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing badge message");
                    }
                    return parseBadgeMessage(pushMessage);
                case TYPE_LOOP_NOTIFICATION: {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing loop notification message");
                    }
                    // The styles 8, 9 and 10 for these three types are set after
                    // fillNotificationMessage. They replace any style from the proto, including
                    // the 15 a VOIP option sets, and the null check covers envelopes without
                    // content.
                    NotificationMessage2 notificationMessage = parseNotificationMessage(pushMessage);
                    if (notificationMessage != null) {
                        notificationMessage.setStyle(8);
                    }
                    return notificationMessage;
                }
                case TYPE_RANKING_NOTIFICATION: {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing ranking notification message");
                    }
                    NotificationMessage2 notificationMessage = parseNotificationMessage(pushMessage);
                    if (notificationMessage != null) {
                        notificationMessage.setStyle(9);
                    }
                    return notificationMessage;
                }
                case TYPE_CIRCULAR_RANKING: {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing circular ranking notification message");
                    }
                    NotificationMessage2 notificationMessage = parseNotificationMessage(pushMessage);
                    if (notificationMessage != null) {
                        notificationMessage.setStyle(10);
                    }
                    return notificationMessage;
                }
                case TYPE_SEEDLING:
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing liquid cloud game countdown message");
                    }
                    return parseSeedlingMessage(pushMessage);
                case TYPE_EXTENDED_DATA:
                    // This type has no log line before dispatch; parseExtendedDataMessage logs
                    // only in debug mode after parsing.
                    return parseExtendedDataMessage(pushMessage);
                case TYPE_MULTI_APP_PULL: {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Parsing multi-app pull new message");
                    }
                    // Multi-app pull gets style 12 and target type 2 after filling. Target type 2
                    // overrides the 1 a download option would have set.
                    NotificationMessage2 notificationMessage = parseNotificationMessage(pushMessage);
                    if (notificationMessage != null) {
                        notificationMessage.setStyle(12);
                        notificationMessage.setTargetType(2);
                    }
                    return notificationMessage;
                }
                // Unmatched codes leave the switch and share the unknown-type warning and null
                // return with messages that have no type.
                default:
                    break;
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            // The whole PushMessage is printed, so the unmatched type code appears in the warning.
            McsLog.warnLogTagged(TAG, "Unknown message type: " + pushMessage);
        }
        return null;
    }

    @Override
    public <T> BaseMessage2 parse(T message) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "Start parsing spt message");
        }
        if (message instanceof PushProto.IPushMessage) {
            PushProto.IPushMessage iPushMessage = (PushProto.IPushMessage) message;
            // A wrapper without a PushMessage logs its own warning, then also reaches the generic
            // warning and returns null.
            if (iPushMessage.hasPushMessage()) {
                return parseIPushMessage(iPushMessage);
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.warnLogTagged(TAG, "IPushMessage has no PushMessage content");
            }
        } else {
            // These checks sit in the else branch, so a wrapper object never reaches the LTP or
            // PushMessage branches.
            if (message instanceof PushProto.LTPMessage) {
                return parseLtpMessage((PushProto.LTPMessage) message);
            }
            if (message instanceof PushProto.PushMessage) {
                return parseByMessageType((PushProto.PushMessage) message);
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.warnLogTagged(TAG, "Unrecognized message type");
        }
        return null;
    }
}
