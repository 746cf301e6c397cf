/*
 * Reacts to content changes once the application is initialized, running the work through
 * ThreadUtils.executeSingle rather than on the observer's handler. With network access it
 * initializes the push clients and starts a normal connection; without it, it closes all clients.
 */
package app.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.utils.ThreadUtils;

import app.launch.DebugLog;
import app.log.McsLog;
import app.push.whitelist.ClientManager;
import app.network2.NetworkAccess;
import connect2.ConnectClient;

public class DatabaseObserver extends ContentObserver {

    public final Context context;

    public DatabaseObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (McsLog.isLogEnabled()) DebugLog.logFlag("DatabaseObserver--onChange--", selfChange);
        // Changes that arrive before initialization are dropped, not queued for later.
        if (!BaseApplication.isInitialized()) return;
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (NetworkAccess.hasAccessAndNetwork(context)) {
                    ClientManager.getInstance().init();
                    ConnectClient.getInstance().startNormal();
                } else {
                    ClientManager.getInstance().closeAllClients();
                }
            }
        });
    }

}
