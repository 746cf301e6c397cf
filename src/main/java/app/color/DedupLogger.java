/*
 * EffectiveLogger that writes each distinct warning message to Log.w under tag "LOG_Effective"
 * only once, remembering messages in a static set shared by all instances; debug and error output
 * is dropped.
 */
package app.color;

import android.util.Log;

import com.oplus.anim.EffectiveLogger;

import java.util.HashSet;
import java.util.Set;

public class DedupLogger implements EffectiveLogger {

	public static final Set<String> loggedMessages = new HashSet<>();

	public DedupLogger() {
	}

	@Override
	public void warning(String message) {
		warning ( message , null);
	}

	@Override
	public void warning(String message, Throwable tr) {
		// Deduplication is by message text alone, so a repeated message with a different throwable
		// is not logged again.
		if (!loggedMessages.contains(message)) {
			Log.w("LOG_Effective", message, tr);
			loggedMessages.add(message);
		}
	}

	@Override
	public void debug(String s) {
		debug(s, null);
	}

	@Override
	public void debug(String s, Throwable t) {

	}

	@Override
	public void error(String s, Throwable t) {

	}

	public DedupLogger(int i) {
	}

}
