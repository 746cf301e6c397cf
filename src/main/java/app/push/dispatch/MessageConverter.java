/*
 * Turns inbound push message beans (data, notification, VoIP call and CallKit messages) into the
 * model objects that the dispatch layer hands on for processing, and MessageTransmitProxy calls
 * these converters before it submits each result. Every converter builds a fresh target object and
 * copies the source fields across one at a time, with no shared state between calls. Every
 * converter also maps priority 1 to "high" and any other value to "normal", and stamps
 * clientVersion with the fixed tag "welsaria". The notification and VoIP converters share one
 * click-action rule: a non-empty click URI is used as the action URL, and its type goes through
 * mapClickActionType. Without a URI, the raw type and URL are copied unchanged.
 */
package app.push.dispatch;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.onepush.message.bean.BaseMessage;
import com.heytap.onepush.message.bean.CallkitMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.OneClickAction;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.message.bean.VoipMessage;

import java.util.ArrayList;

/**
 * 消息转换器类,用于将OnePush的各类消息转换为OpenPush消息格式
 * <p>
 * 该类提供以下功能:
 * 1. 将OnePush的通知消息转换为OpenPush通知消息
 * 2. 将OnePush的数据消息转换为OpenPush数据消息
 * 3. 将OnePush的语音消息转换为OpenPush通知消息
 * 4. 将OnePush的CallKit消息转换为OpenPush CallKit消息
 * 5. 处理消息字段的映射和转换
 */
public class MessageConverter {
    /**
     * 将OnePush数据消息转换为OpenPush数据消息
     *
     * @param welsaRiaMessage OnePush数据消息
     * @return OpenPush数据消息
     */
    public static SptDataMessage convertSptMessage(SptMessage welsaRiaMessage) {
        // 创建OpenPush数据消息对象
        SptDataMessage openPushMessage = new SptDataMessage();
        // 设置ID
        openPushMessage.globalId = welsaRiaMessage.getMessageId();
        // 设置消息ID
        openPushMessage.setMessageId(welsaRiaMessage.getMessageId());
        // 设置消息类型
        openPushMessage.messageType = welsaRiaMessage.getMessageType();
        // 设置消息内容
        openPushMessage.content = welsaRiaMessage.getData();
        // 设置消息描述
        openPushMessage.description = welsaRiaMessage.getDescription();
        // 设置应用ID
        openPushMessage.setAppId(welsaRiaMessage.getAppId());
        // 设置用户ID
        openPushMessage.notifyChannel = welsaRiaMessage.getUserId();
        // 设置应用包名
        openPushMessage.packageName = welsaRiaMessage.getAppPackage();
        // 设置创建时间
        openPushMessage.createTime = welsaRiaMessage.getCreateTime();
        // 设置优先级
        openPushMessage.priority = welsaRiaMessage.getPriority() == 1 ? "high" : "normal";
        // 设置显示时长
        openPushMessage.offlineTtl = welsaRiaMessage.getShowTtl();
        // 设置收件箱ID
        openPushMessage.notifyId = welsaRiaMessage.getInboxID();
        // 设置来源渠道
        openPushMessage.clientVersion = "welsaria";
        // 返回转换后的消息
        return openPushMessage;
    }

    /**
     * 将OnePush通知消息转换为OpenPush通知消息
     *
     * @param oneLinkMsg OnePush通知消息
     * @return OpenPush通知消息
     */
    public static NotificationMessage2 convertNotificationMessage(NotificationMessage oneLinkMsg) {
        // 创建OpenPush通知消息对象
        NotificationMessage2 openPushMsg = new NotificationMessage2();
        // 设置ID
        openPushMsg.globalId = oneLinkMsg.getMessageId();
        // 设置通知标题
        openPushMsg.title = oneLinkMsg.getTitle();
        // 设置Logo图片URL
        openPushMsg.logoUrl = oneLinkMsg.getImage();
        // 设置通知渠道
        openPushMsg.channel = oneLinkMsg.getChannel();
        // 设置点击跳转Activity
        openPushMsg.actionActivity = oneLinkMsg.getClickActionActivity();
        // 设置通知内容
        openPushMsg.content = oneLinkMsg.getBody();
        // 设置通知子标题
        openPushMsg.subTitle = oneLinkMsg.getSubTitle();
        // 设置通知样式
        openPushMsg.style = oneLinkMsg.getStyle();

        // 根据点击动作URI设置点击类型和URL
        if (!TextUtils.isEmpty(oneLinkMsg.getClickActionUri())) {
            // 如果存在点击URI,使用映射后的点击类型
            openPushMsg.actionType = mapClickActionType(oneLinkMsg.getClickActionType());
            // The URI branch is chosen only when TextUtils.isEmpty reports the URI as non-null and
            // non-empty. The type has already been remapped on the line above, so a source type of
            // 1 with a URI set ends up as actionType 31, and the URI rather than the plain URL
            // becomes the target.
            openPushMsg.actionUrl = oneLinkMsg.getClickActionUri();
        } else {
            // 否则直接使用原始点击类型和URL
            openPushMsg.actionType = oneLinkMsg.getClickActionType();
            // Without a URI the source type is kept as it is, so type 1 stays 1 here. This is the
            // same source value that the other branch would have turned into 31, and the plain
            // click URL is used instead.
            openPushMsg.actionUrl = oneLinkMsg.getClickActionUrl();
        }

        // 设置点击动作参数
        openPushMsg.actionParams = oneLinkMsg.getActionParameters();
        // 设置中等图片URL
        openPushMsg.mediumPictureUrl = oneLinkMsg.getMediumPictureUrl();
        // 设置大图片URL
        openPushMsg.pictureUrl = oneLinkMsg.getBigPictureUrl();
        // 设置消息ID
        openPushMsg.setMessageId(oneLinkMsg.getMessageId());
        // 设置应用ID
        openPushMsg.appId = oneLinkMsg.getAppId();
        // 设置用户ID
        openPushMsg.userId = oneLinkMsg.getUserId();
        // 设置应用包名
        openPushMsg.packageName = openPushMsg.appPackage = oneLinkMsg.getAppPackage();
        // 设置创建时间
        openPushMsg.createTime = oneLinkMsg.getCreateTime();
        // 设置到达时间
        openPushMsg.arriveTime = oneLinkMsg.getArriveTime();
        // 设置消息优先级
        openPushMsg.priority = oneLinkMsg.getPriority() == 1 ? "high" : "normal";
        // 设置显示时长
        openPushMsg.showTtl = oneLinkMsg.getShowTtl();
        // 设置收件箱ID
        openPushMsg.messageId = oneLinkMsg.getInboxID();
        // 设置通知ID
        openPushMsg.notifyId = oneLinkMsg.getNotifyId();
        // 设置来源渠道
        openPushMsg.clientVersion = "welsaria";
        // 设置注册ID
        openPushMsg.registerId = oneLinkMsg.getRegId();
        // 设置是否需要验证注册ID
        openPushMsg.verifyRegistrationId = oneLinkMsg.getVerifyRegId() == BaseMessage.NEED_VERIFY;
        // 返回转换后的通知消息
        return openPushMsg;
    }

    /**
     * 将OnePush语音消息转换为OpenPush通知消息
     *
     * @param oneLinkMsg OnePush语音消息
     * @return OpenPush通知消息
     */
    public static NotificationMessage2 convertVoipMessage(VoipMessage oneLinkMsg) {
        // The clock is read once, before any copying, and this value feeds only endTime further
        // down. For example, a showTtl of 30 gives endTime = now + 30000 ms. startTime, by
        // contrast, comes from the message's own createTime, so the two times are based on
        // different clocks.
        long now = System.currentTimeMillis();
        // 创建OpenPush通知消息对象
        NotificationMessage2 openPushMsg = new NotificationMessage2();
        // 设置ID
        openPushMsg.globalId = oneLinkMsg.getMessageId();
        // 设置消息ID
        openPushMsg.setMessageId(oneLinkMsg.getMessageId());
        // 设置通知ID
        openPushMsg.notifyId = oneLinkMsg.getNotifyId();
        // 设置应用ID
        openPushMsg.appId = oneLinkMsg.getAppId();
        // 设置收件箱ID
        openPushMsg.messageId = oneLinkMsg.getInboxID();
        // 设置应用包名
        openPushMsg.packageName = openPushMsg.appPackage = oneLinkMsg.getAppPackage();
        // 设置用户ID
        openPushMsg.userId = oneLinkMsg.getUserId();
        // 设置通知标题
        openPushMsg.title = oneLinkMsg.getTitle();
        // 设置子标题为空
        openPushMsg.subTitle = "";
        // 设置通知内容
        openPushMsg.content = oneLinkMsg.getBody();
        // 设置Logo图片URL为空
        openPushMsg.logoUrl = null;
        // 设置非离线消息
        openPushMsg.offline = false;
        // 设置中等图片URL
        openPushMsg.mediumPictureUrl = oneLinkMsg.getImage();
        // 设置大图片URL为空
        openPushMsg.pictureUrl = null;

        // 获取点击动作信息
        OneClickAction clickAction = oneLinkMsg.getClickAction();
        // 设置点击跳转Activity
        openPushMsg.actionActivity = clickAction.getClickActionActivity();
        // 根据点击动作设置跳转类型和URL
        if (!TextUtils.isEmpty(clickAction.getClickActionUri())) {
            // The call notification's main click action follows the same URI-first rule as
            // convertNotificationMessage, with the type remapped only when a URI is present.
            openPushMsg.actionType = mapClickActionType(clickAction.getClickActionType());
            // The URI replaces the plain click URL as the notification's action target.
            openPushMsg.actionUrl = clickAction.getClickActionUri();
        } else {
            // With no URI, the click type is copied as given, without going through
            // mapClickActionType.
            openPushMsg.actionType = clickAction.getClickActionType();
            // The plain click URL is used only when the URI is null or empty.
            openPushMsg.actionUrl = clickAction.getClickActionUrl();
        }
        // 设置点击动作参数
        openPushMsg.actionParams = clickAction.getActionParameters();

        // 获取接听按钮动作信息
        OneClickAction answerClick = oneLinkMsg.getAcceptAction();
        // The button list always holds exactly one entry, built from the accept action. No other
        // action of the VoIP message becomes a button.
        ArrayList<ButtonMessage> buttonMessages = new ArrayList<ButtonMessage>();
        // The button is added to the list before its fields are set. The list keeps a reference to
        // this same object, so every setter call below is reflected in the button stored in
        // openPushMsg.buttons.
        ButtonMessage acceptButton = new ButtonMessage();
        // 设置按钮动作信息
        buttonMessages.add(acceptButton);
        // The activity is copied before the branch, so it is set whether the URI or the URL path
        // is taken.
        acceptButton.setClickActionActivity(answerClick.getClickActionActivity());
        // The accept button applies the same rule as the main click action, but it reads its
        // values from the accept action object instead.
        if (!TextUtils.isEmpty(answerClick.getClickActionUri())) {
            // For example, an accept type of 1 with a URI becomes 31, which matches what the main
            // click action would get for the same input.
            acceptButton.setClickActionType(mapClickActionType(answerClick.getClickActionType()));
            // The URI is stored through the button's URL setter, so the button has a single target
            // field whichever source provided it.
            acceptButton.setClickActionUrl(answerClick.getClickActionUri());
        } else {
            // The fallback copies the raw accept type, so the mapping applies only when a URI
            // exists.
            acceptButton.setClickActionType(answerClick.getClickActionType());
            // The button's URL comes from the plain click URL only when the accept URI is empty.
            acceptButton.setClickActionUrl(answerClick.getClickActionUrl());
        }
        // 设置按钮动作包名为应用包名
        acceptButton.setActionPackageName(oneLinkMsg.getAppPackage());
        // 设置按钮数组
        openPushMsg.buttons = buttonMessages;

        // 设置显示样式(音频/视频通话)
        openPushMsg.messageDisplayStyle = oneLinkMsg.isVideoType() ? 0x30 : 0x2F;
        // 设置通知样式
        openPushMsg.style = 0x0F;
        // 设置优先级
        openPushMsg.priority = oneLinkMsg.getPriority() == 1 ? "high" : "normal";
        // 设置来源渠道
        openPushMsg.clientVersion = "welsaria";
        // 设置通知渠道为语音通话
        openPushMsg.channel = "push_oplus_category_voip";
        // 设置创建时间
        openPushMsg.createTime = oneLinkMsg.getCreateTime();
        // 设置到达时间
        openPushMsg.arriveTime = oneLinkMsg.getArriveTime();
        // 设置开始时间
        openPushMsg.startTime = oneLinkMsg.getCreateTime();
        // 设置显示时长
        openPushMsg.showTtl = oneLinkMsg.getShowTtl();
        // 设置结束时间(当前时间加上显示时长)
        openPushMsg.endTime = oneLinkMsg.getShowTtl() * 1000L + now;
        // 设置显示类型为0
        openPushMsg.showType = 0;
        // 设置通知选项
        MaterialImages welbeVan = new MaterialImages();
        // 设置选项值为true
        welbeVan.isVoip = true;
        // 设置通知选项
        openPushMsg.notificationOption = welbeVan;
        // 设置注册ID
        openPushMsg.registerId = oneLinkMsg.getRegId();
        // 设置是否需要验证注册ID
        openPushMsg.verifyRegistrationId = oneLinkMsg.getVerifyRegId() == BaseMessage.NEED_VERIFY;
        // 设置消息额外信息
        openPushMsg.messageExtInfo = new MessageExtInfo(
                oneLinkMsg.getDuration() * 1000,
                oneLinkMsg.getCallType(),
                oneLinkMsg.getCallAction(),
                "push_oplus_category_voip");

        // 返回转换后的通知消息
        return openPushMsg;
    }

    /**
     * 将OnePush CallKit消息转换为OpenPush CallKit消息
     *
     * @param welsaRiaMessage WelsaRia CallKit消息
     * @return OpenPush CallKit消息
     */
    public static CallKitMessage convertCallkitMessage(CallkitMessage welsaRiaMessage) {
        // 创建OpenPush CallKit消息对象
        CallKitMessage openPushMessage = new CallKitMessage();
        // 设置ID
        openPushMessage.globalId = welsaRiaMessage.getMessageId();
        // 设置消息ID
        openPushMessage.setMessageId(welsaRiaMessage.getMessageId());
        // 设置消息类型
        openPushMessage.messageType = welsaRiaMessage.getMessageType();
        // 设置消息数据
        openPushMessage.content = welsaRiaMessage.getData();
        // 设置消息描述
        openPushMessage.description = welsaRiaMessage.getDescription();
        // 设置应用ID
        openPushMessage.setAppId(welsaRiaMessage.getAppId());
        // 设置用户ID
        openPushMessage.notifyChannel = welsaRiaMessage.getUserId();
        // 设置应用包名
        openPushMessage.packageName = welsaRiaMessage.getAppPackage();
        // 设置创建时间
        openPushMessage.createTime = welsaRiaMessage.getCreateTime();
        // 设置消息优先级
        openPushMessage.priority = welsaRiaMessage.getPriority() == 1 ? "high" : "normal";
        // 设置显示时长
        openPushMessage.offlineTtl = welsaRiaMessage.getShowTtl();
        // 设置收件箱ID
        openPushMessage.notifyId = welsaRiaMessage.getInboxID();
        // 设置来源渠道
        openPushMessage.clientVersion = "welsaria";
        // 返回转换后的消息
        return openPushMessage;
    }

    /**
     * 映射点击动作类型
     *
     * @param type 原始点击动作类型
     * @return 映射后的点击动作类型
     */
    public static int mapClickActionType(int type) {
        // Only type 1 is actually changed, to 31. Cases 0 and 2 return their own value, and every
        // other input passes through unchanged through the default branch. Mapping is therefore
        // safe to apply to any int, but it changes the result only for 1.
        switch (type) {
            // Type 0 maps to itself, so this case has the same effect as the default branch.
            case 0: {
                return 0;
            }
            // This is the only case that changes the value. Callers apply it only when a click URI
            // is present, so type 1 becomes 31 on the URI path and stays 1 on the URL path.
            case 1: {
                return 31;
            }
            // Type 2 maps to itself, the same as the default branch would return.
            case 2: {
                return 2;
            }
            // Values such as -1 or 5 come back unchanged, so new types pass through without any
            // mapping entry.
            default: {
                return type;
            }
        }
    }
}
