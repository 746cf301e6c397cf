package app.network2;

import android.net.Network;

import androidx.annotation.NonNull;

/**
 * Empty network callback - no-op implementation of {@link NetworkCallback}.
 *
 */

public class EmptyNetworkCallback implements NetworkCallback {

    /**
     * Every callback does nothing, so a subclass overrides only the events it handles.
     */
    public EmptyNetworkCallback() {
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        //no need implement
    }

    @Override
    public void onLosing(@NonNull Network network) {
        //no need implement
    }

    @Override
    public void onLost(@NonNull Network network) {
        //no need implement
    }

    @Override
    public void onUnavailable(@NonNull Network network) {
        //no need implement
    }

    /**
     * The int argument is ignored; this behaves like the no-arg constructor.
     */
    public EmptyNetworkCallback(int i) {
    }
}
