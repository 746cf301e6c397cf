package app.log3;

/**
 * Tagged logging contract. Levels are plain ints shared by getLevel, setLevel, isLoggable and
 * log(int, ...).
 */
public interface Logger3 {
	void wtf(String tag, String msg);

	int getLevel();

	void trace(String tag, String msg);

	void d(String tag, String msg);

	void d(String tag, String msg, Throwable tr);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable tr);

	void fatal(String tag, String msg, Throwable tr);

	void critical(String tag, String msg, Throwable tr);

	boolean isLoggable(int level);

	void setLevel(int level);

	void i(String tag, String msg);

	void i(String tag, String msg, Throwable tr);

	void log(int level, String tag, String msg);

	void v(String tag, String msg);

	void v(String tag, String msg, Throwable tr);

	void w(String tag, String msg);

	void w(String tag, String msg, Throwable tr);
}
