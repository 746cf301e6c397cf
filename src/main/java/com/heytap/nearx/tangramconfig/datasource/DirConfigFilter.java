/*
 * FileFilter that delegates to DirConfig.isDirConfigFile; the int-argument constructor ignores its
 * value.
 */
package com.heytap.nearx.tangramconfig.datasource;

import java.io.File;
import java.io.FileFilter;

public final class DirConfigFilter implements FileFilter {
    public DirConfigFilter() {}

    @Override
    public final boolean accept(File file) {
        return DirConfig.isDirConfigFile(file);
    }

    public DirConfigFilter(int i) {}
}
