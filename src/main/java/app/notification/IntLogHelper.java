/*
 * Logs the prefix followed by the number in decimal as a debug message under the tag.
 */
package app.notification;

import app.log.McsLog;

public final class IntLogHelper {
  public IntLogHelper() {
  }

  public static void logWithInt(String prefix, int number, String tag) {
    StringBuilder sb = new StringBuilder(prefix);
    sb.append(number);
    McsLog.debugTagged(tag, sb.toString());
  }
}
