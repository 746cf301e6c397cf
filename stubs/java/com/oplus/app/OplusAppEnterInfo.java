// Stand-in for the device ROM's com.oplus.app.OplusAppEnterInfo: what the app-switch service
// reports when an app comes to the front.
package com.oplus.app;

import android.content.Intent;

public class OplusAppEnterInfo {
    public String targetName;
    public Intent intent;
}
