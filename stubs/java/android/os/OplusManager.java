// Stand-in for the device ROM's android.os.OplusManager, whose onStamp hands an event stamp to the
// ROM's own statistics. The host has none; the stamp is dropped.
package android.os;

import java.util.Map;

public class OplusManager {
    public static boolean onStamp(String eventId, Map<String, String> logMap) {
        return false;
    }
}
