package app.network2;

import android.net.Network;

import androidx.annotation.NonNull;

/**
 * Network availability callback base class.
 *
 */
public interface NetworkCallback {

    /**
     * Called when network becomes available
     * @param network The active network
     */
    void onAvailable(@NonNull Network network);

    /**
     * Called when network is losing connectivity
     * @param network The network
     */
    void onLosing(@NonNull Network network);

    /**
     * Called when network is lost
     * @param network The network
     */
    void onLost(@NonNull Network network);

    /**
     * Called when no network is available
     * @param network The network
     */
    void onUnavailable(@NonNull Network network);
}
