/*
 * Turns an ApiResult into the result fields of a command message and broadcasts them to the
 * message's app package as a package-targeted intent. sendErrorResult wraps a code and text in a
 * new ApiResult and takes the same path with no mini program package. Every extra passes through
 * CryptoUtil.sdkEncrypt, with the encryption flag chosen per target package.
 */
package app.push.dispatch3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.cipher.CryptoUtil;
import com.heytap.mcs.taldalor.model.message.CommandMessage;

import app.intent.SafeIntentSender;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.result.ApiResult;
import modeswitch.McsDebugger;
import packageutil.PackageHelper;

public class ResultBroadcaster {
    /**
     * The text is stored as the result content, not as the result message.
     */
    public static void sendErrorResult(Context context, CommandMessage commandMessage, int resultCode, String resultMessage) {
        ApiResult apiResult = new ApiResult();
        apiResult.mCode = resultCode;
        apiResult.mContent = resultMessage;
        sendResult(context, commandMessage, apiResult, "");
    }

    public static void sendResult(Context context, CommandMessage commandMessage, ApiResult result, String miniProgramPkg) {
        // Defaults used when result is null: code -2 and empty texts.
        int code = -2;
        String content = "";
        String errorMsg = "";
        if (result != null) {
            code = result.getCode();
            content = result.getContent();
            errorMsg = result.getMessage();
        }
        commandMessage.setResultCode(code);
        commandMessage.setResultMessage(content);

        //当结果不等于0时处理情况
        if (0 != code && !TextUtils.isEmpty(errorMsg)) {
            commandMessage.setResultMessage(errorMsg);

            if (McsLog.isLogEnabled()) {
                McsDebugger.putStatus("client", "pushResult code=" + code + ", errorMsg=" + errorMsg);
            }
        }

        OplusNotifyHelper.addBackgroundRestriction(context.getPackageName(), commandMessage.getAppPackage());

        // Decides per target package whether sdkEncrypt encrypts the extras below.
        boolean metasEncrypt = PackageHelper.isSdkVersionMetaSupported(context, commandMessage.getAppPackage());
        Intent intentMsg = new Intent();
        intentMsg.setAction("com.heytap.mcs.action.RECEIVE_MCS_MESSAGE");
        intentMsg.setPackage(commandMessage.getAppPackage());

        if (!TextUtils.isEmpty(miniProgramPkg)) {
            intentMsg.putExtra("miniProgramPkg", miniProgramPkg);
        }
        intentMsg.putExtra("type", CryptoUtil.sdkEncrypt(commandMessage.getMessageKind() + "", metasEncrypt));
        intentMsg.putExtra("command", CryptoUtil.sdkEncrypt(commandMessage.getCommand() + "", metasEncrypt));
        intentMsg.putExtra("appPackage", CryptoUtil.sdkEncrypt(commandMessage.getAppPackage(), metasEncrypt));
        // Reads back the code set on the message above, so setResultCode must run first.
        intentMsg.putExtra("code", CryptoUtil.sdkEncrypt(commandMessage.getResultCode() + "", metasEncrypt));
        // This extra carries the message content, not the result message set above.
        intentMsg.putExtra("content", CryptoUtil.sdkEncrypt(commandMessage.getMessageContent(), metasEncrypt));
        intentMsg.putExtra("appKey", CryptoUtil.sdkEncrypt(commandMessage.getAppKey(), metasEncrypt));
        intentMsg.putExtra("appSecret", CryptoUtil.sdkEncrypt(commandMessage.getAppSecret(), metasEncrypt));
        SafeIntentSender.sendSafely(context, commandMessage.getAppPackage(), intentMsg, "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE", commandMessage.getUserId());
    }
}
