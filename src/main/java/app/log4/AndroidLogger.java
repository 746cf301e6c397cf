/*
 * Writes log messages to Android's Log at a severity chosen by a numeric level, but prints only
 * when timingCheck is true and debug mode or forced logging is on.
 */
package app.log4;

import android.util.Log;

import app.logging.LogSettings;

//@formatter:off
public class AndroidLogger extends BaseLogger {

    @Override
    public void logMessage(String tag, String message, boolean timingCheck, byte level) {

        // Returns early only when the minimum level is -1 and the given level is below it.
        if (level < getMinLevel() && getMinLevel() == -1) {
            return;
        }

        // Levels 1 to 5 map to verbose, debug, info, warn and error; any other level prints
        // nothing.
        if (timingCheck) {
            if (LogSettings.isDebugMode() || LogSettings.forceLog) {
                switch (level) {
                    case 1:
                        Log.v(tag, message);
                        break;

                    case 2:
                        Log.d(tag, message);
                        break;

                    case 3:
                        Log.i(tag, message);
                        break;

                    case 4:
                        Log.w(tag, message);
                        break;

                    case 5:
                        Log.e(tag, message);
                        break;
                }
            }
        }
    }
}
//@formatter:on
