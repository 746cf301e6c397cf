/*
 * Registers config parsers for the given parse types with an optional EventBuilderFactory, an Env
 * and a Logger2. DefaultArgs fills defaults by bit mask: bit value 1 replaces factory with null,
 * so mask 1 passes null and mask 0 passes factory unchanged. A non-null extra throws
 * UnsupportedOperationException.
 */
package cloudconfig.internal;

import com.heytap.nearx.cloudconfig.Env;

import cache.Logger2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ConfigParserRegistry {
    void registerConfigParser(@Nullable EventBuilderFactory factory, @NonNull Env env, @NonNull Logger2 logger2, @NonNull Class<?>... parseTypes);

    public static final class DefaultArgs {
        public static void registerConfigParser(ConfigParserRegistry cpr, EventBuilderFactory factory, Env env, Logger2 logger2, Class[] parseTypes, int mask, Object extra) {
            if (extra != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerConfigParser");
            } else {
                if ((mask & 1) != 0) {
                    factory = null;
                }

                cpr.registerConfigParser(factory, env, logger2, parseTypes);
            }
        }
    }
}
