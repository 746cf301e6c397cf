// Stand-in for the device ROM's com.oplus.content.OplusIntent, which reads the uid the ROM stamps on
// an intent's sender. The host stamps none, so the sender is unknown (-1).
package com.oplus.content;

import android.content.Intent;

public class OplusIntent {
    public static int getCallingUid(Intent intent) {
        return -1;
    }
}
