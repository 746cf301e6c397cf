/*
 * Pairs a config file with the integer code saying how fetching it ended. Both fields can be
 * replaced through the setters. toString prints both fields, and ErrorHelper uses code 0 for a
 * config with a stored version.
 */
package com.heytap.nearx.tangramconfig.business;

import java.io.File;

/**
 * 配置文件及其获取结果的错误码
 * */

public class ConfigResult {

    /**
     * 配置文件
     * */
    private File file;

    /**
     * 错误码
     * */
    private int code;

    public ConfigResult(File file, int code) {
        this.file = file;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public File getFile() {
        return file;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return "ConfigResult{" +
                "file=" + file +
                ", code=" + code +
                '}';
    }
}
