// Stand-in for the device ROM's com.oplus.app.OplusAppExitInfo: what the app-switch service
// reports when an app leaves the front.
package com.oplus.app;

public class OplusAppExitInfo {
    public String targetName;
}
