/*
 * Logging contract keyed by tag. Per-severity methods take a tag and a message, and many also take
 * a Throwable; log takes an explicit int level, and getLevel, setLevel and isLoggable also deal in
 * int levels.
 */
package app.log3;

public interface Logger3 {
	void wtf(String tag, String msg);

	int getLevel();

	void trace(String tag, String msg);

	void debug(String tag, String msg);

	void debug(String tag, String msg, Throwable tr);

	void error(String tag, String msg);

	void error(String tag, String msg, Throwable tr);

	void fatal(String tag, String msg, Throwable tr);

	void critical(String tag, String msg, Throwable tr);

	boolean isLoggable(int level);

	void setLevel(int level);

	void info(String tag, String msg);

	void info(String tag, String msg, Throwable tr);

	void log(int level, String tag, String msg);

	void verbose(String tag, String msg);

	void verbose(String tag, String msg, Throwable tr);

	void warn(String tag, String msg);

	void warn(String tag, String msg, Throwable tr);
}
