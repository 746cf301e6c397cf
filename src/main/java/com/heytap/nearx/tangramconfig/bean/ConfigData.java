/*
 * Holds one config's id, type, version and optional inline content as immutable values set once in
 * a constructor.
 */
package com.heytap.nearx.tangramconfig.bean;

/**
 * A config as stored or loaded: id, type (1 database, 2 file, 3 plugin), version, and the content
 * when the config came inline.
 */
public class ConfigData {
    private final String configId;
    private final int configType;
    private final int configVersion;
    private final String content;

    /**
     * Leaves content null, for configs whose data is not carried inline.
     */
    public ConfigData(String configId, int configType, int configVersion) {
        this(configId, configType, configVersion, null);
    }

    public ConfigData(String configId, int configType, int configVersion, String content) {
        this.configId = configId;
        this.configType = configType;
        this.configVersion = configVersion;
        this.content = content;
    }

    public String getConfigId() {
        return configId;
    }

    public int getConfigType() {
        return configType;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Leaves out content, so the text does not grow with the config's data.
        return "ConfigData(configId=" + configId + ", configType=" + configType + ", configVersion=" + configVersion + ")";
    }
}
