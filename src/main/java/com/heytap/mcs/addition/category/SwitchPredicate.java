/*
 * Stream filter that casts each element to PkgNotificationState and delegates to
 * NotificationSwitchReporter.isAppInfoValid; the int constructor argument is ignored.
 */
package com.heytap.mcs.addition.category;

import app.notifications.PkgNotificationState;

import java.util.function.Predicate;

public final class SwitchPredicate implements Predicate {

   public SwitchPredicate() {
   }

   public SwitchPredicate(int i) {
   }

   @Override
   public final boolean test(Object o) {
      return NotificationSwitchReporter.isAppInfoValid((PkgNotificationState)o);
   }
}
