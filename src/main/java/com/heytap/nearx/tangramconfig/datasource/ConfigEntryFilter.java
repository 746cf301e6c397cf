/*
 * FileFilter that delegates to DirConfig.isConfigEntryFile; the int-argument constructor ignores
 * its value.
 */
package com.heytap.nearx.tangramconfig.datasource;

import java.io.File;
import java.io.FileFilter;

public final class ConfigEntryFilter implements FileFilter {
    public ConfigEntryFilter() {}

    @Override
    public final boolean accept(File file) {
        return DirConfig.isConfigEntryFile(file);
    }

    public ConfigEntryFilter(int i) {}
}
