/*
 * Contract for a ROM config parser: it holds a version string and yields a ConfigSnapshot of
 * settings.
 */
package rom.update;

public interface ConfigSource {

    void setVersion(String version);

    ConfigSnapshot getSettings();

    String getVersion();

}
