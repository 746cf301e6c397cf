/*
 * Compile-time flags and the client package name for the IPC layer.
 */
package ipc.constants;

public final class IpcConstants {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String CLIENT_PACKAGE = "com.heytap.msp.ipc.fwk.client";
}
