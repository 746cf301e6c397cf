/*
 * Models a message pushed to the dialer screen, built from a database cursor or decrypted in
 * place, and reporting the fixed kind messageType4120.
 */
package com.heytap.mcs.taldalor.model.message;

import android.database.Cursor;

import app.launch.ExceptionLog;

import com.heytap.mcs.cipher.AESUtil;

/**
 * 拨号界面推送的消息体
 */
public class CallKitMessage extends SptDataMessage {

    public CallKitMessage() {
        super();

    }

    @Override
    public int getMessageKind() {
        return MessageConstants.MessageTypes.messageType4120;
    }

    /**
     * 解密消息字段
     */
    public static CallKitMessage decryptMessage(CallKitMessage callKitMessage)  {
        // Decrypts the fields in place and returns the same object. If one fails, the error is
        // logged and null is returned; no exception reaches the caller.
        try {
            // Fields are decrypted one after another on the same object, so if a later one throws,
            // the earlier ones stay replaced with their decrypted text even though null is
            // returned.
            callKitMessage.setAppId(AESUtil.decrypt(callKitMessage.getAppId()));
            callKitMessage.setContent(AESUtil.decrypt(callKitMessage.getContentValue()));
            callKitMessage.setDescription(AESUtil.decrypt(callKitMessage.getDescription()));
            callKitMessage.setPackageName(AESUtil.decrypt(callKitMessage.getPackageName()));
        }catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("decryptMessage--CallKitMessage--Exception："));
            return null;
        }
        return callKitMessage;
    }

    public static CallKitMessage callKitFromCursor(Cursor cursor) {

        // A null or closed cursor yields null instead of an exception; the cursor is neither moved
        // nor closed here.
        if (null == cursor || cursor.isClosed()) {
            return null;
        }

        CallKitMessage callKitMessage = new CallKitMessage();
        fillFromCursor(callKitMessage, cursor);
        return callKitMessage;
    }
}
