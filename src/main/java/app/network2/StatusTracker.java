package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log3.Logger2;

/**
 * Follows the default network and tells the registered callbacks. The callers read the four
 * NetworkCallback methods by position: onLost when a network becomes available, onLosing when it
 * is validated, onUnavailable when it loses validation, and onAvailable when it is lost.
 */
public final class StatusTracker {

    public static final String TAG = "StatusTracker";
    public static final AtomicBoolean connected = new AtomicBoolean(false);
    public static final AtomicBoolean networkValidated = new AtomicBoolean(false);
    public static final List<NetworkCallback> callbacks = new CopyOnWriteArrayList<>();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static volatile ConnectivityManager manager;

    /**
     * Registers with the system once; later calls do nothing.
     */
    public static void init(Context context) {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        manager = cm;
        try {
            Network active = cm.getActiveNetwork();
            NetworkCapabilities caps = active == null ? null : cm.getNetworkCapabilities(active);
            connected.set(active != null);
            networkValidated.set(caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    connected.set(true);
                    for (NetworkCallback callback : callbacks) {
                        callback.onLost(network);
                    }
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                    boolean validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    if (networkValidated.getAndSet(validated) == validated) {
                        return;
                    }
                    for (NetworkCallback callback : callbacks) {
                        if (validated) {
                            callback.onLosing(network);
                        } else {
                            callback.onUnavailable(network);
                        }
                    }
                }

                @Override
                public void onLost(@NonNull Network network) {
                    connected.set(false);
                    networkValidated.set(false);
                    for (NetworkCallback callback : callbacks) {
                        callback.onAvailable(network);
                    }
                }
            });
        } catch (RuntimeException e) {
            Logger2.errorWithTagPlain(TAG, "init e: " + e);
        }
    }

    public static void register(NetworkCallback callback) {
        callbacks.add(callback);
    }

    public static void registerCallback(NetworkCallback callback) {
        register(callback);
    }

    public static boolean isConnected() {
        return connected.get();
    }

    public static boolean isNetworkAvailable() {
        return connected.get();
    }

    /**
     * A null network asks about the default one.
     */
    public static boolean isAvailable(Network network) {
        if (network == null) {
            return connected.get();
        }
        ConnectivityManager cm = manager;
        if (cm == null) {
            return false;
        }
        return cm.getNetworkCapabilities(network) != null;
    }
}
