/*
 * An empty Callback2 whose onComplete does nothing.
 */
package push.task;

import app.database.DatabaseHelper;

public class ConnectionCallbackAdapter implements DatabaseHelper.Callback2 {
    @Override
    public void onComplete() {

    }
}
