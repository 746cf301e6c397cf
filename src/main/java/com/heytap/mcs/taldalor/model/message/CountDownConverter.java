/*
 * Static helpers that copy protocol buffer messages field by field into new model objects.
 * Optional sub-messages are tested with has-checks first, so an absent action or button becomes
 * null instead of a default instance. All action conversions go through the private toActionInfo.
 */
package com.heytap.mcs.taldalor.model.message;

import com.heytap.push.proto.PushProto.Action;
import com.heytap.push.proto.PushProto.Button;
import com.heytap.push.proto.PushProto.Image;
import com.heytap.push.proto.StorageProto.LocalDownloadingMessage;

import java.util.ArrayList;

/**
 * Turns the push protocol's material parts into the message model's classes.
 */
public class CountDownConverter {

    public static ButtonMessage toButtonMessage(Button button) {
        ButtonMessage buttonMessage = new ButtonMessage();
        buttonMessage.name = button.getName();
        buttonMessage.type = button.getType();
        buttonMessage.clickActionType = button.getClickActionType();
        buttonMessage.clickActionActivity = button.getClickActionActivity();
        buttonMessage.clickActionUrl = button.getClickActionUrl();
        buttonMessage.actionParameters = button.getActionParameters();
        buttonMessage.actionPackageName = button.getActionPackageName();
        // Without this check getAction would return the default empty Action, and the button would
        // carry an ActionInfo of blank values.
        if (button.hasAction()) {
            buttonMessage.actionInfo = toActionInfo(button.getAction());
        }
        return buttonMessage;
    }

    public static MaterialImages.ImageInfo toImageInfo(Image image) {
        // The image type is passed as infoType and also stored in type, so both fields hold the
        // same number.
        MaterialImages.ImageInfo imageInfo = new MaterialImages.ImageInfo(image.getType());
        imageInfo.type = image.getType();
        imageInfo.url = image.getUrl();
        // Copied into a new ArrayList so the model holds its own list rather than the protocol
        // message's list.
        imageInfo.colors = new ArrayList<>(image.getColorsList());
        return imageInfo;
    }

    public static DownloadCompleteMessage toDownloadCompleteInfo(com.heytap.push.proto.PushProto.DownloadCompleteMessage message) {
        // The only converter here that accepts null and returns null; the others dereference their
        // argument at once.
        if (message == null) {
            return null;
        }
        return new DownloadCompleteMessage(message.getTitle(), message.getContent(),
                message.hasAction() ? toActionInfo(message.getAction()) : null,
                message.hasButton() ? toButtonMessage(message.getButton()) : null);
    }

    public static ActionMessage toLocalDownloadingInfo(LocalDownloadingMessage message) {
        ActionMessage actionMessage = new ActionMessage();
        actionMessage.title = message.getTitle();
        actionMessage.content = message.getContent();
        actionMessage.action = message.hasAction() ? toActionInfo(message.getAction()) : null;
        actionMessage.button = message.hasButton() ? toButtonMessage(message.getButton()) : null;
        // The fields are remapped: the percent goes into type and the download type into status,
        // so a message at 40 percent with download type 2 gives type 40 and status 2.
        actionMessage.type = message.getPercent();
        actionMessage.status = message.getDownloadType();
        return actionMessage;
    }

    public static CountDownInfo convert(com.heytap.push.proto.PushProto.CountDown countDown) {
        CountDownInfo info = new CountDownInfo();
        info.title = countDown.getTitle();
        info.content = countDown.getContent();
        // Copied unchanged; no comparison with the current time happens here.
        info.endTime = countDown.getEndTime();
        info.action = countDown.hasAction() ? toActionInfo(countDown.getAction()) : null;
        info.endTitle = countDown.getEndTitle();
        info.endContent = countDown.getEndContent();
        // The end action is tested with its own has-check, so a countdown may carry an action, an
        // end action, both or neither.
        info.endAction = countDown.hasEndAction() ? toActionInfo(countDown.getEndAction()) : null;
        info.checkStatus = countDown.getCheckStatus();
        return info;
    }

    /**
     * Arguments follow the ActionInfo constructor order: click type, activity, url, parameters,
     * package name.
     */
    private static ActionInfo toActionInfo(Action action) {
        return new ActionInfo(action.getClickActionType(), action.getClickActionActivity(), action.getClickActionUrl(),
                action.getActionParameters(), action.getActionPackageName());
    }
}
