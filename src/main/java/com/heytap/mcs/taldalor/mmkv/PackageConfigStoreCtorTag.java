package com.heytap.mcs.taldalor.mmkv;

/**
 * Marker type used only as a constructor parameter of {@link OplusConfigStore}.
 */
public final class PackageConfigStoreCtorTag {
}
