// Stand-in for the DeepThinker SDK's AwarenessFenceClient: the device's DeepThinker service, which
// watches the fences, is not on the host. The fences are kept in this process; registering a fence
// that is there already, or removing one that is not, fails.
package com.oplus.deepthinker.sdk.app.awareness;

import java.util.HashSet;
import java.util.Set;

public class AwarenessFenceClient {
    private final Set<String> fences = new HashSet<>();

    public synchronized boolean registerFence(String fenceName) {
        return fences.add(fenceName);
    }

    public synchronized boolean unregisterFence(String fenceName) {
        return fences.remove(fenceName);
    }
}
