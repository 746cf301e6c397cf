/*
 * Orders notification records for sorted sets by passing them to NotificationGroup.compareRecords;
 * the int constructor ignores its argument.
 */
package app.notification;

import java.util.Comparator;

public final class NotificationEntryComparator implements Comparator {
   public NotificationEntryComparator() { }

   @Override
   public final int compare(Object first, Object second) {
      return NotificationGroup.compareRecords((NotificationRecord)first, (NotificationRecord)second);
   }

   public NotificationEntryComparator(int ignored) {
      this();
   }
}
