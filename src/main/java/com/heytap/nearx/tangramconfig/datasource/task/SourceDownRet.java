package com.heytap.nearx.tangramconfig.datasource.task;

import com.heytap.nearx.tangramconfig.bean.ConfigData;

/**
 * The result of fetching one config's source: whether it was verified, the temporary file that
 * holds it, and the config it is.
 */
public class SourceDownRet {
    private final boolean isDataValid;
    private String tempConfigFile;
    private final ConfigData updateConfig;

    public SourceDownRet(boolean isDataValid, String tempConfigFile, ConfigData updateConfig) {
        this.isDataValid = isDataValid;
        this.tempConfigFile = tempConfigFile;
        this.updateConfig = updateConfig;
    }

    public boolean isDataValid() {
        return isDataValid;
    }

    public String getTempConfigFile() {
        return tempConfigFile;
    }

    public void setTempConfigFile(String tempConfigFile) {
        this.tempConfigFile = tempConfigFile;
    }

    public ConfigData getUpdateConfig() {
        return updateConfig;
    }

    @Override
    public String toString() {
        return "SourceDownRet(isDataValid=" + isDataValid + ", tempConfigFile=" + tempConfigFile + ", updateConfig=" + updateConfig + ")";
    }
}
