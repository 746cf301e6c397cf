/*
 * FileFilter that delegates to PluginFileHandlerCloudTask.isPluginFile, so listings keep only
 * plugin files; the int-argument constructor ignores its value.
 */
package com.heytap.nearx.tangramconfig.datasource.task;

import java.io.File;
import java.io.FileFilter;

public final class PluginFileFilter implements FileFilter {
    public PluginFileFilter() {}

    @Override
    public final boolean accept(File file) {
        return PluginFileHandlerCloudTask.isPluginFile(file);
    }

    public PluginFileFilter(int i) {}
}
