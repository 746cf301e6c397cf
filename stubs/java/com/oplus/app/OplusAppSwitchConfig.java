// Stand-in for the device ROM's com.oplus.app.OplusAppSwitchConfig: the packages an app-switch
// observer is registered for.
package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusAppSwitchConfig {
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_PACKAGE = 2;

    final Map<Integer, List<String>> configs = new HashMap<>();

    public void addAppConfig(int type, List<String> names) {
        configs.put(type, new ArrayList<>(names));
    }
}
