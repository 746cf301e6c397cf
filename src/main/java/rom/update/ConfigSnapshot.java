package rom.update;

/**
 * One read of a white-list config: its raw text (the ROM's XML or the server's answer) and the id
 * that names that version of it (the ROM row's md5; empty for a server answer).
 */
public class ConfigSnapshot {
    private final String rawResult;
    private final String configId;

    public ConfigSnapshot(String rawResult, String configId) {
        this.rawResult = rawResult;
        this.configId = configId;
    }

    public String getRawResult() {
        return rawResult;
    }

    public String getConfigId() {
        return configId;
    }
}
