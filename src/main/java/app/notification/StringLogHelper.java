/*
 * Logs the prefix and suffix joined together as a debug message under the given tag.
 */
package app.notification;

import app.log.McsLog;

public final class StringLogHelper {

  public static void logConcatenated(String prefix, String suffix, String tag) {
    StringBuilder builder = new StringBuilder(prefix);
    builder.append(suffix);
    McsLog.debugTagged(tag, builder.toString());
  }
}
