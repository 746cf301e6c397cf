/*
 * Holds the current connection request state and a per-profile id counter. init replaces the state
 * with a new Request2 for the given address and session and attaches fresh network info from the
 * app context to the address; reset swaps in a new counter, so nextId starts again at 1.
 */
package connect.profile;

import android.content.Context;

import com.heytap.onepush.connect.ConnectSession;

import androidx.annotation.NonNull;

import app.connection.Address2;
import app.connection.Request2;
import app.context.AppContextHolder;
import app.network2.NetworkInfo2;

import java.util.concurrent.atomic.AtomicLong;

public class ConnectProfile {

    public static final String TAG = "ConnectProfile";

    @NonNull
    public Request2 connectState = new Request2();

    public AtomicLong idGenerator = new AtomicLong(0);

    public long nextId() {
        return idGenerator.incrementAndGet();
    }

    public void reset() {
        idGenerator = new AtomicLong(0);
    }

    public void init(Address2 address, ConnectSession session) {
        connectState = new Request2(address, session);
        Context context = AppContextHolder.getContext();
        address.setConnection(new NetworkInfo2(context));
    }

    @NonNull
    public Request2 getConnectState() {
        return connectState;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConnectProfile{" +
                connectState +
                '}';
    }
}
