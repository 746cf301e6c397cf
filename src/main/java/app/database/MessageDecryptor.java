/*
 * Decrypts a notification message's string fields in place with AESUtil and returns the same
 * object, so callers get no copy.
 */
package app.database;

import app.launch.ExceptionLog;
import com.heytap.mcs.cipher.AESUtil;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

public class MessageDecryptor {
    /**
     * Fields are decrypted one at a time in this order, and each result overwrites its source
     * field.
     */
    public static NotificationMessage2 decryptMessage(NotificationMessage2 message) {
        try {
            message.setAppId(AESUtil.decrypt(message.getAppId()));
            message.setTitle(AESUtil.decrypt(message.getTitle()));
            message.setContent(AESUtil.decrypt(message.getContent()));
            message.appPackage = AESUtil.decrypt(message.getAppPackage());
            // Must follow the previous line, so the package name receives the already decrypted
            // app package rather than ciphertext.
            message.setPackageName(message.appPackage);
            message.setActionUrl(AESUtil.decrypt(message.getActionUrl()));
            message.setActionActivity(AESUtil.decrypt(message.getActionActivity()));
            message.setActionParams(AESUtil.decrypt(message.getActionParams()));
            message.setLogoUrl(AESUtil.decrypt(message.getLogoUrl()));
            message.regionCode = AESUtil.decrypt(message.regionCode);
            message.miniProgramPkg = AESUtil.decrypt(message.getMiniProgramPkg());
            message.setPictureUrl(AESUtil.decrypt(message.getPictureUrl()));
            message.setSortPriority(AESUtil.decrypt(message.getSortPriority()));
            return message;
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("decryptMessage--SptNotificationMessage--Exception:"));
            // On failure the message comes back partly decrypted: fields before the one that threw
            // hold plaintext and the rest stay encrypted.
            return message;
        }
    }
}
