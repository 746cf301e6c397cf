package app.launch3;

import android.content.Context;
import android.text.TextUtils;

import download.InstantDownloadManager;

/**
 * A download action (start, pause, resume or cancel) that a notification button runs on the
 * market's instant download for the message's target package.
 */
public class DownloadTask {

    public final Context context;
    public final String globalId;
    public final String packageName;
    public final String token;
    public final int action;

    public DownloadTask(Context context, String globalId, String packageName, String token, int action) {
        this.context = context;
        this.globalId = globalId;
        this.packageName = packageName;
        this.token = token;
        this.action = action;
    }

    public boolean canExecute() {
        return context != null && !TextUtils.isEmpty(packageName);
    }

    public void execute() {
        InstantDownloadManager.onDownloadActionEvent(context, action, globalId, packageName, token);
    }
}
