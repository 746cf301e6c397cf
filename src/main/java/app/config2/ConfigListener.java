/*
 * Handles each notifier message by parsing its text into an McsConfig with a new parser and
 * passing the result to the shared ConfigManager instance.
 */
package app.config2;

import java.io.StringReader;

import app.config7.ConfigManager;
import app.config7.ConfigNotifier;
import app.config8.McsConfig;
import app.config8.McsConfigParser;

public class ConfigListener implements ConfigNotifier.Listener {
    @Override
    public void onMessage(String message) {
        McsConfigParser parser = new McsConfigParser();
        McsConfig config = parser.parse(new StringReader(message));
        ConfigManager.getInstance().applyConfig(config);
    }
}
