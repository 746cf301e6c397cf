/*
 * Describes a jump to one explicit activity of a package for one user, exposed through the
 * JumpAction methods. isAvailable checks that both names are set and that the component resolves.
 * execute starts the activity directly through SpecialActivityLauncher, and createPendingIntent
 * wraps the same component Intent for later use. checkBeforeStart reaches the start helpers as
 * their zoom-window switch rather than as an availability check.
 */
package app.launch;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.utils.ActivityCheckUtil;

public class InnerPageAction implements JumpAction {

    public Context context;
    public String packageName;
    public String activityName;
    /**
     * JSON object text whose pairs become string extras.
     */
    public String params;
    public int userId = 0;
    public boolean checkBeforeStart;

    public InnerPageAction(Context context, String packageName, String activityName, String params, int userId, boolean checkBeforeStart) {
        this.context = context;
        this.packageName = packageName;
        this.activityName = activityName;
        this.params = params;
        this.userId = userId;
        this.checkBeforeStart = checkBeforeStart;
    }

    @Override
    public String getFailureKey() {
        return "app_inner_page_not_found";
    }

    @Override
    public PendingIntent createPendingIntent(int requestCode) {
        return AppLauncher.SpecialActivityLauncher.createSpecialPendingIntent(context, packageName, activityName, params, userId, requestCode);
    }

    @Override
    public String getTypeKey() {
        return "app_inner_page";
    }

    @Override
    public boolean isAvailable() {
        boolean available = !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName) && ActivityCheckUtil.hasResolvableActivity(context,
            ActivityCheckUtil.buildComponentIntent(packageName, activityName));
        return available;
    }

    @Override
    public String getPrimaryData() {
        return packageName;
    }

    @Override
    public boolean execute() {
        boolean result = AppLauncher.SpecialActivityLauncher.startSpecialActivityWithFlag(context, packageName, activityName, params, userId, this.checkBeforeStart);
        return result;
    }

    @Override
    public int getActionType() {
        return 4;
    }
}
