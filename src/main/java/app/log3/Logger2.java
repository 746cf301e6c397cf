/*
 * Static logging facade that sends every message to one replaceable Logger3 printer held in a
 * volatile field. Each logging method first asks printer.isLoggable for its fixed level, and only
 * then builds the tag and formats the text, so a disabled level costs no String.format or toString
 * work. Class-based methods take the tag from getTag (the simple class name), and tag-based
 * methods pass the tag through unchanged. Formatting goes through formatMessage, which falls back
 * to the raw format string when formatting throws. A boolean switch, read lazily from a system
 * property and refreshed by a settings observer, makes resolveLevel return VERBOSE, and
 * observeLogSwitch pushes that level into the printer through setMinimumLoggingLevel.
 */
package app.log3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import util.functional.Supplier2;

import android.os.SystemProperties;

/** @noinspection ALL*/
public class Logger2 {

  /**
   * Priority constant for {@link Logger3#isLoggable}: the verbose level.
   */
  public static final int VERBOSE = 2;

  /**
   * Priority constant for {@link Logger3#isLoggable}: the debug level.
   */
  public static final int DEBUG = 3;

  /**
   * Priority constant for {@link Logger3#isLoggable}: the info level.
   */
  public static final int INFO = 4;

  /**
   * Priority constant for {@link Logger3#isLoggable}: the warning level.
   */
  public static final int WARN = 5;

  /**
   * Priority constant for {@link Logger3#isLoggable}: the error level.
   */
  public static final int ERROR = 6;

  /**
   * Priority constant for {@link Logger3#isLoggable}: the assert level.
   */
  public static final int ASSERT = 7;

  /**
   * One above ASSERT. Used only as the isLoggable gate for the fatal methods, which route to
   * printer.wtf or printer.fatal.
   */
  public static final int FATAL = 8;

  /**
   * Default tag name.
   */
  public static final String TAG = "OneLog";

  /**
   * Volatile so that a printer installed by setPrinter on one thread is seen by logging calls on
   * others. Each method reads the field at each use rather than caching it.
   */
  public static volatile Logger3 printer = new LogcatPrinter();
  /**
   * Null means the property has not been read yet. isLogSwitchOn fills it on first use, and
   * setLogSwitchOn and the settings observer overwrite it.
   */
  public static volatile Boolean logSwitchOn = null;


  /**
   * Ignores the requested level whenever the switch is on. For example, resolveLevel(5) gives 2
   * (VERBOSE) with the switch on and 5 (WARN) with it off. Calling this may trigger the first lazy
   * read of the system property.
   */
  public static int resolveLevel(int level) {
    return isLogSwitchOn() ? VERBOSE : level;
  }

  /**
   * The level is set on the printer before the warning is logged, so the warning itself passes
   * through the new level and appears only if the printer now accepts WARN. The printed switch
   * value is the raw field, which is still null if isLogSwitchOn has never run.
   */
  public static void setMinimumLoggingLevel(int level) {
    printer.setLevel(level);
    warnWithTag(TAG, "setMinimumLoggingLevel isLogSwitchOn: " + logSwitchOn + ", level: " + level);
  }

  /**
   * Delegates straight to the printer and does not consult the log switch. The switch only takes
   * effect once a level from resolveLevel has been pushed into the printer.
   */
  public static boolean isLoggable(int level) {
    return printer.isLoggable(level);
  }

  /**
   * forClass must be non-null, because getTag calls getSimpleName on it. An anonymous class yields
   * an empty simple name and so an empty tag.
   */
  public static void verboseForClass(Class<?> forClass, final String message) {
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(getTag(forClass), message);
    }
  }

  public static void debugForClass(Class<?> forClass, final String message) {
    if (printer.isLoggable(DEBUG)) {
      printer.debug(getTag(forClass), message);
    }
  }

  public static void infoForClass(Class<?> forClass, final String message) {
    if (printer.isLoggable(INFO)) {
      printer.info(getTag(forClass), message);
    }
  }

  public static void warnForClass(Class<?> forClass, final String message) {
    if (printer.isLoggable(WARN)) {
      printer.warn(getTag(forClass), message);
    }
  }

  /**
   * The Plain error variants call printer.error. The variants without Plain route the same
   * ERROR-gated message to printer.trace or printer.critical instead.
   */
  public static void errorForClassPlain(Class<?> forClass, String message) {
    if (printer.isLoggable(ERROR)) {
      printer.error(getTag(forClass), message);
    }
  }

  /**
   * Gated on ERROR like errorForClassPlain, but handed to printer.trace rather than printer.error.
   */
  public static void errorForClass(Class<?> forClass, String message) {
    if (printer.isLoggable(ERROR)) {
      printer.trace(getTag(forClass), message);
    }
  }

  /**
   * The cause is passed through to printer.error unchanged. The non-Plain counterpart below sends
   * it to printer.critical.
   */
  public static void errorForClassWithCausePlain(Class<?> forClass, String message, Throwable cause) {
    if (printer.isLoggable(ERROR)) {
      printer.error(getTag(forClass), message, cause);
    }
  }

  /**
   * Same ERROR gate as the Plain variant, but the message and cause go to printer.critical.
   */
  public static void errorForClassWithCause(Class<?> forClass, String message, Throwable cause) {
    if (printer.isLoggable(ERROR)) {
      printer.critical(getTag(forClass), message, cause);
    }
  }

  /**
   * @see #verboseForClass(Class, String)
   */

  public static void verboseForClassFormatted(Class<?> forClass, final String format, final Object arg1) {
    // Formatting happens inside the level check, so arg1 is never converted to text when VERBOSE
    // is disabled.
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(getTag(forClass), formatMessage(format, arg1));
    }
  }

  /**
   * @see #debugForClass(Class, String)
   */

  public static void debugForClassFormatted(Class<?> forClass, final String format, final Object arg1) {
    if (printer.isLoggable(DEBUG)) {
      printer.debug(getTag(forClass), formatMessage(format, arg1));
    }
  }

  /**
   * @see #verboseForClass(Class, String)
   */

  public static void verboseForClassFormatted2(Class<?> forClass, final String format, final Object arg1, final Object arg2) {
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(getTag(forClass), formatMessage(format, arg1, arg2));
    }
  }

  /**
   * @see #debugForClass(Class, String)
   */

  public static void debugForClassFormatted2(Class<?> forClass, final String format, final Object arg1, final Object arg2) {
    if (printer.isLoggable(DEBUG)) {
      printer.debug(getTag(forClass), formatMessage(format, arg1, arg2));
    }
  }

  /**
   * @see #verboseForClass(Class, String)
   */

  public static void verboseForClassFormatted3(Class<?> forClass,
      String format,
      Object arg1,
      Object arg2,
      Object arg3) {
    // Formats, then goes through verboseForClass, which checks VERBOSE a second time. The result
    // is the same as a direct printer call unless the printer or its level changes between the two
    // checks.
    if (printer.isLoggable(VERBOSE)) {
      format = formatMessage(format, arg1, arg2, arg3);
      verboseForClass(forClass, format);
    }
  }

  /**
   * @see #debugForClass(Class, String)
   */

  public static void debugForClassFormatted3(Class<?> forClass,
      String format,
      Object arg1,
      Object arg2,
      Object arg3) {
    // Unlike the verbose three-argument form, this calls the printer directly and makes no second
    // level check.
    if (printer.isLoggable(DEBUG)) {
      format = formatMessage(format, arg1, arg2, arg3);
      printer.debug(getTag(forClass), format);
    }
  }

  /**
   * @see #verboseForClass(Class, String)
   */

  public static void verboseForClassFormatted4(Class<?> forClass,
      String format,
      Object arg1,
      Object arg2,
      Object arg3,
      Object arg4) {
    if (printer.isLoggable(VERBOSE)) {
      format = formatMessage(format, arg1, arg2, arg3, arg4);
      printer.verbose(getTag(forClass), format);
    }
  }

  /**
   * @see #debugForClass(Class, String)
   */

  public static void debugForClassFormatted4(Class<?> forClass,
      String format,
      Object arg1,
      Object arg2,
      Object arg3,
      Object arg4) {
    if (printer.isLoggable(DEBUG)) {
      format = formatMessage(format, arg1, arg2, arg3, arg4);
      printer.debug(getTag(forClass), format);
    }
  }

  /**
   * @see #infoForClass(Class, String)
   */

  public static void infoForClassFormatted(Class<?> forClass, String format, Object arg1) {
    if (printer.isLoggable(INFO)) {
      format = formatMessage(format, arg1);
      printer.info(getTag(forClass), format);
    }
  }

  /**
   * @see #infoForClass(Class, String)
   */

  public static void infoForClassFormatted2(Class<?> forClass, String format, Object arg1, Object arg2) {
    if (printer.isLoggable(INFO)) {
      format = formatMessage(format, arg1, arg2);
      printer.info(getTag(forClass), format);
    }
  }

  /**
   * @see #infoForClass(Class, String)
   */

  public static void infoForClassFormatted3(Class<?> forClass,
      String format,
      Object arg1,
      Object arg2,
      Object arg3) {
    if (printer.isLoggable(INFO)) {
      format = formatMessage(format, arg1, arg2, arg3);
      printer.info(getTag(forClass), format);
    }
  }

  /**
   * @see #infoForClass(Class, String)
   */

  public static void infoForClassFormatted4(Class<?> forClass,
      String format,
      Object arg1,
      Object arg2,
      Object arg3,
      Object arg4) {
    if (printer.isLoggable(INFO)) {
      format = formatMessage(format, arg1, arg2, arg3, arg4);
      printer.info(getTag(forClass), format);
    }
  }

  /**
   * @see #debugForClassWithCause(Class, String, Throwable)
   */
  public static void verboseForClassWithCause(Class<?> forClass, final String message,
      Throwable cause) {
    // The cause goes to printer.verbose untouched, and nothing is formatted here.
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(getTag(forClass), message, cause);
    }
  }

  public static void debugForClassWithCause(Class<?> forClass, final String message,
      Throwable cause) {
    if (printer.isLoggable(DEBUG)) {
      printer.debug(getTag(forClass), message, cause);
    }
  }

  /**
   * @see #verboseForClass(Class, String)
   */

  public static void verboseForClassFormattedVarargs(Class<?> forClass, String format,
      Object... args) {
    if (printer.isLoggable(VERBOSE)) {
      // The args array is forwarded as the varargs of formatMessage. A mismatch between the
      // placeholders and args leaves the raw format text in the log.
      format = formatMessage(format, args);
      printer.verbose(getTag(forClass), format);
    }
  }

  /**
   * @see #debugForClass(Class, String)
   */

  public static void debugForClassFormattedVarargs(Class<?> forClass,
      String format,
      Object... args) {
    if (printer.isLoggable(DEBUG)) {
      format = formatMessage(format, args);
      printer.debug(getTag(forClass), format);
    }
  }

  /**
   * @see #infoForClass(Class, String)
   */

  public static void infoForClassFormattedVarargs(Class<?> forClass,
      String format,
      Object... args) {
    if (printer.isLoggable(INFO)) {
      format = formatMessage(format, args);
      printer.info(getTag(forClass), format);
    }
  }

  /**
   * @see #verboseForClassWithCause(Class, String, Throwable)
   */
  public static void verboseForClassCauseFormatted(Class<?> forClass,
      Throwable cause,
      String format,
      Object... args) {
    // The cause comes before the format so that the trailing varargs can hold the format
    // arguments.
    if (printer.isLoggable(VERBOSE)) {
      format = formatMessage(format, args);
      printer.verbose(getTag(forClass), format, cause);
    }
  }

  /**
   * @see #debugForClassWithCause(Class, String, Throwable)
   */
  public static void debugForClassCauseFormatted(Class<?> forClass,
      Throwable cause,
      String format,
      Object... args) {
    if (printer.isLoggable(DEBUG)) {
      format = formatMessage(format, args);
      printer.debug(getTag(forClass), format, cause);
    }
  }

  public static void infoForClassWithCause(Class<?> forClass,
      String message,
      Throwable cause) {
    if (printer.isLoggable(INFO)) {
      printer.info(getTag(forClass), message, cause);
    }
  }

  /**
   * @see #infoForClassWithCause(Class, String, Throwable)
   */
  public static void infoForClassCauseFormatted(Class<?> forClass,
      Throwable cause,
      String format,
      Object... args) {
    if (printer.isLoggable(INFO)) {
      format = formatMessage(format, args);
      printer.info(getTag(forClass), format, cause);
    }
  }

  public static void warnForClassWithCause(Class<?> forClass,
      String message,
      Throwable cause) {
    // Uses the class's isLoggable wrapper rather than printer.isLoggable. Both reach the same
    // printer check.
    if (isLoggable(WARN)) {
      printer.warn(getTag(forClass), message, cause);
    }
  }

  /**
   * Any exception from String.format is swallowed and the unformatted string is returned. For
   * example, formatMessage("n=%d", "x") returns "n=%d", and a null format returns null. Surplus
   * arguments are ignored, so formatMessage("a", 1) returns "a".
   */
  public static String formatMessage(String format, Object... args) {
    try {
      format = String.format(format, args);
    } catch (Exception ignore) {
    }
    return format;
  }

  /**
   * The FATAL-level message without a cause goes to printer.wtf. The cause-carrying fatal variants
   * use printer.fatal instead.
   */
  public static void fatalForClass(Class<?> forClass, String message) {
    if (printer.isLoggable(FATAL)) {
      printer.wtf(getTag(forClass), message);
    }
  }

  /**
   * The cause is handed to printer.fatal, not printer.wtf.
   */
  public static void fatalForClassWithCause(Class<?> forClass, String message, Throwable cause) {
    if (printer.isLoggable(FATAL)) {
      printer.fatal(getTag(forClass), message, cause);
    }
  }

  /**
   * @see #fatalForClass(Class, String)
   */

  public static void fatalForClassFormatted(Class<?> forClass, String format, Object... args) {
    if (printer.isLoggable(FATAL)) {
      format = formatMessage(format, args);
      printer.wtf(getTag(forClass), format);
    }
  }

  /**
   * @see #warnForClass(Class, String)
   */

  public static void warnForClassFormatted(Class<?> forClass, String format, Object... args) {
    if (printer.isLoggable(WARN)) {
      format = formatMessage(format, args);
      printer.warn(getTag(forClass), format);
    }
  }

  /**
   * @see #errorForClass(Class, String)
   */

  public static void errorForClassFormatted(Class<?> forClass, String format, Object... args) {
    // The formatted counterpart of errorForClass, so it also routes to printer.trace.
    if (printer.isLoggable(ERROR)) {
      format = formatMessage(format, args);
      printer.trace(getTag(forClass), format);
    }
  }

  /**
   * @see #warnForClassWithCause(Class, String, Throwable)
   */
  public static void warnForClassCauseFormatted(Class<?> forClass,
      Throwable cause,
      String format,
      Object... args) {
    if (printer.isLoggable(WARN)) {
      format = formatMessage(format, args);
      // Formats, then delegates to warnForClassWithCause, which repeats the WARN check before
      // printing.
      warnForClassWithCause(forClass, format, cause);
    }
  }

  /**
   * @see #errorForClassWithCause(Class, String, Throwable)
   */
  public static void errorForClassCauseFormatted(
      Class<?> forClass,
      Throwable cause,
      String format,
      Object... args) {
    if (printer.isLoggable(ERROR)) {
      format = formatMessage(format, args);
      // The cause-carrying, non-Plain error path, ending in printer.critical.
      printer.critical(getTag(forClass), format, cause);
    }
  }

  /**
   * @see #errorForClassPlain(Class, String)
   */

  public static void errorForClassFormattedPlain(Class<?> forClass, String format, Object... args) {
    // The Plain formatted variant, which stays on printer.error.
    if (printer.isLoggable(ERROR)) {
      format = formatMessage(format, args);
      printer.error(getTag(forClass), format);
    }
  }

  /**
   * @see #errorForClassWithCausePlain(Class, String, Throwable)
   */
  public static void errorForClassCauseFormattedPlain(
      Class<?> forClass,
      Throwable cause,
      String format,
      Object... args) {
    // The Plain formatted variant with a cause, which stays on printer.error.
    if (printer.isLoggable(ERROR)) {
      format = formatMessage(format, args);
      printer.error(getTag(forClass), format, cause);
    }
  }

  public static void fatalForClassCauseFormatted(
      Class<?> forClass,
      Throwable cause,
      String format,
      Object... args) {
    // The message is formatted only after the FATAL check passes, then sent with the cause to
    // printer.fatal.
    if (printer.isLoggable(FATAL)) {
      format = formatMessage(format, args);
      printer.fatal(getTag(forClass), format, cause);
    }
  }

  /**
   * No class or caller tag is supplied, so the printer receives a fixed tag for every call to this
   * method.
   */
  public static void errorMessage(final String message) {
    if (printer.isLoggable(ERROR)) {
      printer.error("", message);
    }
  }

  /**
   * The lazy read is not synchronized. Concurrent first calls may each read the property, but they
   * store the same value. The field is read once, so a change after that read is seen on the next
   * call.
   */
  public static boolean isLogSwitchOn() {
    // The field is copied to a local, so the null check and the unboxing on return both see the
    // same value. A concurrent setLogSwitchOn(null) therefore cannot cause a NullPointerException
    // between them.
    Boolean switchOn = logSwitchOn;
    if (switchOn == null) {
      // Reached only while the field is null, either on first use or after setLogSwitchOn(null)
      // reset it.
      switchOn = readAssertPanic();
      logSwitchOn = switchOn;
    }
    return switchOn;
  }

  /**
   * Read A Android system property "persist.sys.assert.panic" to switching level
   *
   * @return true or false
   */
  public static boolean readAssertPanic() {
    // SystemProperties.getBoolean returns the default, false, when the property is unset or not a
    // recognised boolean.
    return SystemProperties.getBoolean("persist.sys.assert.panic", false);
  }

  /**
   * @see LogcatPrinter#verbose(String, String)
   */
  public static void verboseWithTag(final String tag, final String message) {
    // The tag-based variants pass the caller's tag straight through, without consulting getTag.
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(tag, message);
    }
  }

  /**
   * @see LogcatPrinter#debug(String, String)
   */
  public static void debugWithTag(final String tag, final String message) {
    if (printer.isLoggable(DEBUG)) {
      printer.debug(tag, message);
    }
  }

  /**
   * @see LogcatPrinter#info(String, String)
   */
  public static void infoWithTag(final String tag, final String message) {
    if (printer.isLoggable(INFO)) {
      printer.info(tag, message);
    }
  }

  /**
   * @see LogcatPrinter#warn(String, String)
   */
  public static void warnWithTag(final String tag, final String message) {
    if (printer.isLoggable(WARN)) {
      printer.warn(tag, message);
    }
  }

  /**
   * @see LogcatPrinter#error(String, String)
   */
  public static void errorWithTagPlain(final String tag, final String message) {
    if (printer.isLoggable(ERROR)) {
      printer.error(tag, message);
    }
  }

  /**
   * @see LogcatPrinter#trace(String, String)
   */
  public static void errorWithTag(final String tag, final String message) {
    // The tag-based counterpart of errorForClass, so it goes to printer.trace.
    if (printer.isLoggable(ERROR)) {
      printer.trace(tag, message);
    }
  }

  /**
   * @see LogcatPrinter#wtf(String, String)
   */
  public static void fatalWithTag(final String tag, final String message) {
    // FATAL-gated and sent to printer.wtf.
    if (printer.isLoggable(FATAL)) {
      printer.wtf(tag, message);
    }
  }

  /**
   * @param tag     log tag
   * @param message log message
   * @param arg1    log argument
   * @see #verboseWithTag(String, String)
   */
  public static void verboseWithTagFormatted(String tag, String message, Object arg1) {
    if (printer.isLoggable(VERBOSE)) {
      // A single-argument form that formats inside the VERBOSE check.
      printer.verbose(tag, formatMessage(message, arg1));
    }
  }

  /**
   * @see #debugWithTagFormattedVarargs(String, String, Object...)
   */
  public static void debugWithTagFormatted(String tag, String message, Object arg1) {
    if (printer.isLoggable(DEBUG)) {
      // A single-argument form that formats inside the DEBUG check.
      printer.debug(tag, formatMessage(message, arg1));
    }
  }

  public static void infoWithTagFormatted(String tag, String message, Object arg1) {
    if (printer.isLoggable(INFO)) {
      // A single-argument form that formats inside the INFO check.
      printer.info(tag, formatMessage(message, arg1));
    }
  }

  /**
   * @see #infoWithTag(String, String)
   */
  public static void infoWithTagFormattedVarargs(String tag, String message, Object... args) {
    if (printer.isLoggable(INFO)) {
      printer.info(tag, formatMessage(message, args));
    }
  }

  /**
   * @see #warnWithTag(String, String)
   */
  public static void warnWithTagFormatted(String tag, String message, Object... args) {
    if (printer.isLoggable(WARN)) {
      printer.warn(tag, formatMessage(message, args));
    }
  }

  /**
   * @see #errorWithTagPlain(String, String)
   */
  public static void errorWithTagVarargs(String tag, String message, Object... args) {
    if (printer.isLoggable(ERROR)) {
      // Despite having no Plain suffix, this goes to printer.error. The trace-routed tag variant
      // is errorWithTagFormatted below.
      printer.error(tag, formatMessage(message, args));
    }
  }

  /**
   * @see #errorWithTag(String, String)
   */
  public static void errorWithTagFormatted(String tag, String message, Object... args) {
    if (printer.isLoggable(ERROR)) {
      // Formats inside the ERROR check, then routes to printer.trace.
      printer.trace(tag, formatMessage(message, args));
    }
  }

  /**
   * @see #fatalWithTag(String, String)
   */
  public static void fatalWithTagFormatted(String tag, String message, Object... arg1) {
    if (printer.isLoggable(FATAL)) {
      // The varargs parameter is named arg1 but holds all the format arguments.
      printer.wtf(tag, formatMessage(message, arg1));
    }
  }

  /**
   * @see #verboseWithTagFormatted(String, String, Object)
   */
  public static void verboseWithTagFormatted2(String tag,
      String message,
      Object arg1,
      Object arg2) {
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(tag, formatMessage(message, arg1, arg2));
    }
  }

  /**
   * @see #debugWithTagFormatted(String, String, Object)
   */
  public static void debugWithTagFormatted2(String tag,
      String message,
      Object arg1,
      Object arg2) {
    if (printer.isLoggable(DEBUG)) {
      printer.debug(tag, formatMessage(message, arg1, arg2));
    }
  }

  /**
   * @see #infoWithTagFormatted(String, String, Object)
   */
  public static void infoWithTagFormatted2(String tag,
      String message,
      Object arg1,
      Object arg2) {
    if (printer.isLoggable(INFO)) {
      printer.info(tag, formatMessage(message, arg1, arg2));
    }
  }

  /**
   * @see #verboseWithTagFormattedVarargs(String, String, Object...)
   */
  public static void verboseWithTagFormatted3(String tag,
      String message,
      Object arg1,
      Object arg2,
      Object arg3) {
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(tag, formatMessage(message, arg1, arg2, arg3));
    }
  }

  /**
   * @see #debugWithTagFormattedVarargs(String, String, Object...)
   */
  public static void debugWithTagFormatted3(String tag,
      String message,
      Object arg1,
      Object arg2,
      Object arg3) {
    if (printer.isLoggable(DEBUG)) {
      // Goes through debugWithTag, so DEBUG is checked twice for this call.
      debugWithTag(tag, formatMessage(message, arg1, arg2, arg3));
    }
  }

  /**
   * @see #infoWithTagFormattedVarargs(String, String, Object...)
   */
  public static void infoWithTagFormatted3(String tag,
      String message,
      Object arg1,
      Object arg2,
      Object arg3) {
    if (printer.isLoggable(INFO)) {
      printer.info(tag, formatMessage(message, arg1, arg2, arg3));
    }
  }

  /**
   * @see #debugWithTagFormattedVarargs(String, String, Object...)
   */
  public static void debugWithTagFormatted4(String tag,
      String message,
      Object arg1,
      Object arg2,
      Object arg3,
      Object arg4) {
    if (printer.isLoggable(DEBUG)) {
      printer.debug(tag, formatMessage(message, arg1, arg2, arg3, arg4));
    }
  }

  /**
   * @see #verboseWithTagFormattedVarargs(String, String, Object...)
   */
  public static void verboseWithTagFormatted4(String tag,
      String message,
      Object arg1,
      Object arg2,
      Object arg3,
      Object arg4) {
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(tag, formatMessage(message, arg1, arg2, arg3, arg4));
    }
  }

  /**
   * @see #infoWithTagFormattedVarargs(String, String, Object...)
   */
  public static void infoWithTagFormatted4(String tag,
      String message,
      Object arg1,
      Object arg2,
      Object arg3,
      Object arg4) {
    if (printer.isLoggable(INFO)) {
      printer.info(tag, formatMessage(message, arg1, arg2, arg3, arg4));
    }
  }

  public static void debugWithTagAndCause(String tag, String message, Throwable cause) {
    if (printer.isLoggable(DEBUG)) {
      // Passes the cause to printer.debug without any formatting.
      printer.debug(tag, message, cause);
    }
  }

  public static void verboseWithTagAndCause(String tag, String message, Throwable cause) {
    if (printer.isLoggable(VERBOSE)) {
      printer.verbose(tag, message, cause);
    }
  }

  public static void infoWithTagAndCause(String tag, String message, Throwable cause) {
    if (printer.isLoggable(INFO)) {
      printer.info(tag, message, cause);
    }
  }

  /**
   * @see #warnWithTag(String, String)
   */
  public static void warnWithCause(String tag, String message, Throwable cause) {
    if (printer.isLoggable(WARN)) {
      // Passes the cause to printer.warn without any formatting.
      printer.warn(tag, message, cause);
    }
  }

  public static void errorWithTagAndCausePlain(final String tag,
      final String message,
      final Throwable cause) {
    if (printer.isLoggable(ERROR)) {
      printer.error(tag, message, cause);
    }
  }

  public static void errorWithTagAndCause(String tag, String message, Throwable cause) {
    if (printer.isLoggable(ERROR)) {
      // The tag-based cause variant without Plain, which routes to printer.critical.
      printer.critical(tag, message, cause);
    }
  }

  /**
   * @see #debugWithTag(String, String)
   */
  public static void debugWithTagFormattedVarargs(String tag, String message, Object... args) {
    if (printer.isLoggable(DEBUG)) {
      message = formatMessage(message, args);
      // Delegates to debugWithTag after formatting, which repeats the DEBUG check.
      debugWithTag(tag, message);
    }
  }

  /**
   * @see #verboseWithTag(String, String)
   */
  public static void verboseWithTagFormattedVarargs(String tag, String message, Object... args) {
    if (printer.isLoggable(VERBOSE)) {
      message = formatMessage(message, args);
      printer.verbose(tag, message);
    }
  }

  /**
   * @see #debugWithTagAndCause(String, String, Throwable)
   */
  public static void debugWithCauseFormatted(String tag,
                                             Throwable cause,
                                             String message,
                                             Object... args) {
    if (printer.isLoggable(DEBUG)) {
      message = formatMessage(message, args);
      // Delegates to debugWithTagAndCause after formatting, which repeats the DEBUG check.
      debugWithTagAndCause(tag, message, cause);
    }
  }

  /**
   * @see #verboseWithTagAndCause(String, String, Throwable)
   */
  public static void verboseWithCauseFormatted(String tag, Throwable cause, String message, Object... args) {
    if (printer.isLoggable(VERBOSE)) {
      message = formatMessage(message, args);
      printer.verbose(tag, message, cause);
    }
  }

  /**
   * @see #infoWithTagAndCause(String, String, Throwable)
   */
  public static void infoWithCauseFormatted(String tag, Throwable cause, String message, Object... args) {
    if (printer.isLoggable(INFO)) {
      message = formatMessage(message, args);
      printer.info(tag, message, cause);
    }
  }

  /**
   * @see #errorWithTagAndCause(String, String, Throwable)
   */
  public static void errorWithCauseFormatted(String tag, Throwable cause, String message, Object... args) {
    if (printer.isLoggable(ERROR)) {
      message = formatMessage(message, args);
      // Formatted with a cause and routed to printer.critical, matching errorWithTagAndCause.
      printer.critical(tag, message, cause);
    }
  }

  /**
   * @see #warnWithCause(String, String, Throwable)
   */
  public static void warnWithCauseFormatted(String tag, Throwable cause, String format, Object... args) {
    if (printer.isLoggable(WARN)) {
      format = formatMessage(format, args);
      // Delegates to warnWithCause after formatting, which repeats the WARN check.
      warnWithCause(tag, format, cause);
    }
  }

  public static void fatalWithTagAndCause(String tag, String message, Throwable cause) {
    if (printer.isLoggable(FATAL)) {
      printer.fatal(tag, message, cause);
    }
  }

  /**
   * @see #errorWithTagAndCausePlain(String, String, Throwable)
   */
  public static void errorWithCause(String tag, Throwable cause) {
    if (printer.isLoggable(ERROR)) {
      // The message is taken from cause.getMessage(), which can be null. The cause must be
      // non-null whenever ERROR is loggable, or this line throws.
      printer.error(tag, cause.getMessage(), cause);
    }
  }

  /**
   * @see #errorWithTagAndCausePlain(String, String, Throwable)
   */
  public static void errorWithTagCauseFormatted(String tag,
      Throwable cause,
      String format,
      Object... args) {
    if (printer.isLoggable(ERROR)) {
      format = formatMessage(format, args);
      // Unlike errorWithCauseFormatted, this sends the formatted message and cause to
      // printer.error.
      printer.error(tag, format, cause);
    }
  }

  public static void fatalWithCauseFormatted(String tag,
      Throwable cause,
      String format,
      Object... args) {
    if (printer.isLoggable(FATAL)) {
      // Formats inline as the argument, which still happens only after the FATAL check passes.
      printer.fatal(tag, formatMessage(format, args), cause);
    }
  }

  public static int getLogLevel() {

    // Returns the printer's own level, which already includes any VERBOSE override pushed in by
    // setMinimumLoggingLevel.
    return printer.getLevel();
  }

  public static String getTag(Class<?> tagHolder) {
    // Uses only the simple name, so a nested class Outer.Inner gets the tag "Inner". Same-named
    // classes in different packages or outers therefore share a tag.
    return tagHolder.getSimpleName();
  }

  /**
   * Set the shared printer instance.
   * <p>
   * Does nothing when passing {@code null}.
   */
  public synchronized static void setPrinter(Logger3 printer) {
    // The write is synchronized, but readers take the volatile field without locking, and
    // visibility comes from volatile.
    if (printer != null) Logger2.printer = printer;
  }

  public static void setLogSwitchOn(Boolean switchLevelOn) {
    // Passing null makes the next isLogSwitchOn call read the system property again.
    Logger2.logSwitchOn = switchLevelOn;
  }

  /**
   * Registers an observer on the Settings.System key log_switch_type, also notified for descendant
   * URIs, with callbacks delivered on the main looper. The Handler is created before the try, so a
   * failure there is not swallowed.
   */
  public static void observeLogSwitch(final Context context,
      final Supplier2<Integer> levelSupplier) {
    final ContentObserver contentObserver =
        new ContentObserver(new Handler(Looper.getMainLooper())) {
          @Override
          public void onChange(boolean selfChange) {
            // Re-reads the system property rather than the changed setting's value, and stores it
            // before resolveLevel runs. This lets resolveLevel see the fresh switch state.
            Logger2.logSwitchOn = getLevel();
            // levelSupplier must not return null, because unboxing the Integer here would throw on
            // the main thread.
            int previousLevel = levelSupplier.get();

            // For example, with the supplier returning 4 (INFO), this sets the printer to 2 when
            // the property is true and to 4 when it is false.
            Logger2.setMinimumLoggingLevel(Logger2.resolveLevel(previousLevel));
          }
        };
    try {
      final Uri logMode =
          Settings.System.getUriFor("log_switch_type");

      // Any exception during lookup or registration is caught below, leaving no observer and
      // giving no sign of the failure.
      ContentResolver contentResolver = context.getContentResolver();
      // 监听相关设置的值
      contentResolver.registerContentObserver(logMode, true, contentObserver);
    } catch (Exception ignored) {
    }
  }

  /**
   * Returns the system property's boolean, identical to readAssertPanic, and not a numeric level.
   * getLogLevel reads the printer's level.
   */
  public static boolean getLevel() {
    return readAssertPanic();
  }
}
