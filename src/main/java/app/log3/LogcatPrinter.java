package app.log3;

import android.util.Log;

/**
 * Default printer instance forwarding to {@link Log}.
 * <p>
 * Prefixes all tags with <code>{@value DEFAULT_TAG_PREFIX}</code> if not set otherwise.
 */
public class LogcatPrinter implements Logger3 {
  /**
   * Tags are written as prefix, colon, tag. For example, tag "Foo" becomes "WELSARIA:Foo".
   */
  protected static final String DEFAULT_TAG_PREFIX = "WELSARIA";

  public String tagPrefix = DEFAULT_TAG_PREFIX;
  /**
   * The default threshold is VERBOSE, so everything is written until setLevel raises it.
   */
  public volatile int level = Log.VERBOSE;

  @Override
  public void verbose(final String tag, final String message, final Throwable cause) {
    printWithCause(Log.VERBOSE, tag, message, cause);
  }

  @Override
  public void verbose(final String tag, final String message) {
    printMessage(Log.VERBOSE, tag, message);
  }

  @Override
  public void debug(final String tag, final String message, final Throwable cause) {
    printWithCause(Log.DEBUG, tag, message, cause);
  }

  @Override
  public void debug(final String tag, final String message) {
    printMessage(Log.DEBUG, tag, message);
  }

  @Override
  public void info(final String tag, final String message, final Throwable cause) {
    printWithCause(Log.INFO, tag, message, cause);
  }

  @Override
  public void info(final String tag, final String message) {
    printMessage(Log.INFO, tag, message);
  }

  @Override
  public void warn(final String tag, final String message, final Throwable cause) {
    printWithCause(Log.WARN, tag, message, cause);
  }

  @Override
  public void warn(final String tag, final String message) {
    printMessage(Log.WARN, tag, message);
  }

  @Override
  public void error(final String tag, final String message, final Throwable cause) {
    printWithCause(Log.ERROR, tag, message, cause);
  }

  @Override
  public void error(final String tag, final String message) {
    printMessage(Log.ERROR, tag, message);
  }

  @Override
  public void trace(final String tag, final String message) {
    // trace writes at ERROR, the same as the two-argument error method.
    printMessage(Log.ERROR, tag, message);
  }

  @Override
  public void wtf(String tag, String message) {
    // wtf and fatal write at Log.INFO, not Log.ASSERT.
    printMessage(Log.INFO, tag, message);
  }

  @Override
  public void fatal(String tag, String message, Throwable cause) {
    printWithCause(Log.INFO, tag, message, cause);
  }

  @Override
  public void critical(String tag, String message, Throwable cause) {
    printWithCause(Log.ERROR, tag, message, cause);
  }

  @Override
  public void log(int priority, String tag, String message) {
    printMessage(priority, tag, message);
  }

  @Override
  public void setLevel(int level) {
    this.level = level;
  }

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public boolean isLoggable(int priority) {
    // A message passes when its priority is at or above the threshold. With level 4 (INFO), DEBUG
    // (3) is dropped and WARN (5) is written.
    return level <= priority;
  }

  //region Internal methods

  public final String prefixTag(String tag) {
    // A null prefix leaves the tag unchanged.
    return (tagPrefix != null) ? new StringBuilder().append(tagPrefix).append(":").append(tag).toString() : tag;
  }

  /**
   * Writes a message to the {@link Log}.
   */
  public void printMessage(int priority, String tag, String message) {
    Log.println(priority, prefixTag(tag), message);
  }

  /**
   * Writes a message to the {@link Log} along with a description of the given {@code cause}.
   * <p>
   * This method formats <code>message</code> and the component of <code>cause</code> using
   * {@link #formatWithCause(String, Throwable)}.
   */
  public void printWithCause(int priority,
                             String tag,
                             String message,
                             Throwable cause) {
    // With a null cause the message is written unchanged. Otherwise a space and the description
    // are appended.
    message = formatWithCause(message, cause);
    Log.println(priority, prefixTag(tag), message);
  }

  /**
   * Appends a description of the given Throwable to a message.
   *
   * @param prefix Text that should be displayed before the description
   * @param cause  The Throwable to be logged
   * @return The prefix followed by the description of the given Throwable.
   */
  public static String formatWithCause(String prefix,
                                       Throwable cause) {
    return new StringBuilder().append(prefix)
        .append(describeThrowable(cause))
        .toString();
  }

  /**
   * The DEBUG check below consults Logger2's shared printer, not this instance's own level.
   */
  public static String describeThrowable(Throwable cause) {
    if (cause == null) {
      return "";
    }
    // Below debug level only a shortened description is logged instead of the full stack trace
    boolean simplify = !Logger2.isLoggable(Logger2.DEBUG);
    if (simplify) {
      return " " + StackTraceFormatter.formatFiltered(cause, "welsaria");
    }

    // Log.getStackTraceString returns an empty string for an UnknownHostException anywhere in the
    // cause chain, so only the leading space is appended in that case.
    return " " + Log.getStackTraceString(cause);
  }

  //endregion

  /**
   * Sets the tag prefix used with {@link android.util.Log} calls.
   */
  public void setTagPrefix(String tagPrefix) {
    this.tagPrefix = tagPrefix;
  }
}
