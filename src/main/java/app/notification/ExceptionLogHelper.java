/*
 * Appends the exception's message to the caller's builder, which is changed in place, and then
 * logs the combined text under the tag.
 */
package app.notification;

import app.log.McsLog;

public final class ExceptionLogHelper {
  public ExceptionLogHelper() {
  }

  public static void logException(Exception e, StringBuilder builder, String tag) {
    builder.append(e.getMessage());
    McsLog.debugTagged(tag, builder.toString());
  }
}
