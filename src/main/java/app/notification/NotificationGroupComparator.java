/*
 * Orders NotificationGroup objects by passing them to NotificationListManager.compare; arguments
 * of any other type fail the casts, and the int constructor ignores its argument.
 */
package app.notification;

import com.heytap.mcs.addition.assistant.NotificationListManager;

import java.util.Comparator;

public final class NotificationGroupComparator implements Comparator {
   public NotificationGroupComparator() { }

   @Override
   public final int compare(Object first, Object second) {
      final NotificationGroup firstGroup = (NotificationGroup) first;
      final NotificationGroup secondGroup = (NotificationGroup) second;
      return NotificationListManager.compare(firstGroup,secondGroup);
   }

   public NotificationGroupComparator(int ignored) {
      this();
   }

}
