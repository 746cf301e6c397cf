/*
 * Hook interface whose two default methods return the given checker list, or the single checker,
 * unchanged; an implementer overrides either one to drop, reorder or replace targets.
 */
package app.target;

import android.content.Context;

import java.util.List;

public interface TargetInterceptor {

    default List<NotificationManagerChecker> filterTargets(Context context, List<NotificationManagerChecker> notificationManagerCheckers){
        return notificationManagerCheckers;
    }

    default NotificationManagerChecker filterTarget(Context context, NotificationManagerChecker notificationManagerChecker){
        return notificationManagerChecker;
    }
}
