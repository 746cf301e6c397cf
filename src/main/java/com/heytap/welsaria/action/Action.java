/*
 * Base for parcelable actions identified by a name. The name is either supplied or generated from
 * the simple class name plus ":" and a process-wide sequence number. State changes are reported
 * through ActionSession using states 1 to 2 on start, 2 to 3 on completion, and 3 with a result.
 * Delayed dispatch and cancellation go through ActionManager. Subclasses write the name and extras
 * with writeBaseToParcel, and the Parcel constructor reads them back in that same order.
 */
package com.heytap.welsaria.action;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import action.runtime.ActionManager;
import action.runtime.ActionSession;

public abstract class Action implements Parcelable {
   public static final String TAG = "Action";
   public final String name;
   public Bundle extras;
   // Counter for unique action names, seeded from the current time in microseconds.
   public static long sequence = System.currentTimeMillis() * 1000L;
   public static final Object lock = new Object();

   public Action(String name) {
      this.name = name;
      this.extras = new Bundle();
   }

   public Action() {
      this.name = buildUniqueName(this.getClass().getSimpleName());
      this.extras = new Bundle();
   }

   public Action(Parcel parcel) {
      this.name = parcel.readString();
      this.extras = parcel.readBundle(Action.class.getClassLoader());
   }

   public Object getPayload() {
      return null;
   }

   /**
    * A null or empty prefix gives ":" plus the number alone. Prefix "Foo" with a next sequence of
    * 42 gives "Foo:42".
    */
   public static String buildUniqueName(String prefix) {
      StringBuilder builder = new StringBuilder();
      if (!TextUtils.isEmpty(prefix)) {
         builder.append(prefix);
      }

      builder.append(":").append(nextSequence());
      return builder.toString();
   }

   public static long nextSequence() {
      // The lock makes the increment and the read one step, so concurrent callers never receive
      // the same number.
      synchronized(lock) {
         ++sequence;
         return sequence;
      }
   }

   public void notifyCompleted() {
      ActionSession.updateState(this, 2, 3);
   }

   public void reportResult(Object result) {
      ActionSession.notifyComplete(this, 3, result);
      ActionSession.dispatch(this, 3, result, true);
   }

   public final void reportStart() {
      ActionSession.updateState(this, 1, 2);
   }

   /**
    * A delay of zero or less schedules nothing.
    */
   public void scheduleReport(int fromState, int toState, long delay) {
      if (delay > 0L) {
         ActionManager.Holder.getInstance().dispatchAction(this, fromState, toState, delay);
      }

   }

   public void reportAndSchedule(ActionSession session, int fromState, int toState, long delay) {
      ActionSession.put(this.name, session);
      this.scheduleReport(fromState, toState, delay);
   }

   /**
    * Stores the session under this action's name, then cancels any pending ActionManager dispatch
    * for it.
    */
   public final void reportAndRelease(ActionSession session) {
      ActionSession.put(this.name, session);
      ActionManager.Holder.getInstance().cancelAction(this);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public void writeBaseToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.name);
      parcel.writeBundle(this.extras);
   }
}
