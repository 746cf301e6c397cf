/*
 * Handles the dialog's negative button by marking the activity as clicked and handing a
 * NegativeClickTask to ThreadUtils.executeFixed.
 */
package com.heytap.mcs.biz.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.heytap.mcs.utils.ThreadUtils;

public class NegativeClickListener implements DialogInterface.OnClickListener {

    public final NotificationAllowanceActivity activity;
    public final Context context;
    public final String packageName;

    public NegativeClickListener(NotificationAllowanceActivity activity, Context context, String packageName) {
        this.activity = activity;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is set before the task is queued, so the activity's dismiss listener skips writing
        // the unanswered status 0.
        activity.clicked = true;
        ThreadUtils.executeFixed(new NegativeClickTask(this));
    }
}
