/*
 * Maps integer push action codes to work on the shared ConnectClient and returns an int result.
 * Code 100 reports the channel status through mapConnectStatus, code 101 starts deep-sleep
 * handling and returns 0, and any other code does nothing and returns 0.
 */
package app.pushaction;

import welsaria.PushActionHandler;

import app.log3.Logger2;

import com.heytap.onepush.connect.ConnectClient;

public class PushActionExecutor implements PushActionHandler {
    public static final String TAG = "PushAction";
    public static final int DEFAULT_RESULT = 0;

    @Override
    public int execute(int actionType) {
        Logger2.debugWithTag(TAG, "execute with actionType: " + actionType);
        int result = DEFAULT_RESULT;
        switch (actionType) {
            case 100:
                result = mapConnectStatus();
                break;
            case 101:
                // Falls through into the default branch, which only breaks, so result stays 0.
                ConnectClient.getInstance().startOnDeepSleep();
            default:
                break;
        }
        return result;
    }

    /**
     * Passes the channel count through only when it is -1, -2 or -3; every other value, including
     * positive counts, becomes 0. For example, 3 maps to 0 and -2 stays -2.
     */
    public final int mapConnectStatus() {
        int connectStatus = ConnectClient.getInstance().getChannelCount();
        switch (connectStatus) {
            case -3:
            case -2:
            case -1:
                return connectStatus;
            default:
                return DEFAULT_RESULT;
        }
    }
}
