package app.connect;

import app.push.whitelist.ClientManager;

/**
 * Which long connection the service runs: the connect client once ClientManager has been set up,
 * the core's own connection before that.
 */
public final class ConnectMode {

    public static boolean useClientConnect() {
        return ClientManager.getInstance().initialized;
    }
}
