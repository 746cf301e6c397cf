/*
 * Sends broadcasts limited to this app's own package, one action to start a postback download and
 * one to cancel it; neither carries extras.
 */
package download;

import android.content.Context;
import android.content.Intent;

public class PostbackSender {

    public static void sendCancelPostbackDownload(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("oplus.intent.action.ACTION_CANCEL_POSTBACK_DOWNLOAD");
        context.sendBroadcast(intent);
    }

    public static void sendPostbackDownload(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("oplus.intent.action.ACTION_POSTBACK_DOWNLOAD");
        context.sendBroadcast(intent);
    }
}
