/*
 * Content observer that ignores every change notification it receives.
 */
package app.observer;

import android.database.ContentObserver;
import android.os.Handler;

public class NoopObserver extends ContentObserver {

    public NoopObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // do nothing
    }

}
