// Stand-in for the device ROM's com.oplus.multiapp.OplusMultiAppManager, which lists the apps
// cloned for the second ("multi app") user. The host clones none.
package com.oplus.multiapp;

import java.util.ArrayList;
import java.util.List;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    public List<String> getMultiAppList(int flags) {
        return new ArrayList<>();
    }
}
