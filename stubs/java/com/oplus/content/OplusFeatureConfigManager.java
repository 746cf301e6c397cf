// Stand-in for the device ROM's com.oplus.content.OplusFeatureConfigManager, which answers whether
// the ROM ships a feature. The host ROM declares none.
package com.oplus.content;

import java.util.Collections;
import java.util.Set;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    private final Set<String> features = Collections.emptySet();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return features.contains(name);
    }
}
