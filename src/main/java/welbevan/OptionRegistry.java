/*
 * Routes each option key to the mapper registered for it, and resolves a key and value through
 * that mapper.
 */
package welbevan;

import java.util.HashMap;
import java.util.Map;

/**
 * 选项注册器
 */
public class OptionRegistry {
    public final Map<String, OptionMapper> mappers = new HashMap<>();

    public static OptionRegistry createDefault() {
        OptionRegistry registry = new OptionRegistry();
        registry.register(new NotificationStateMapper());
        registry.register(new BadgeOptionMapper());
        registry.register(new BadgeSwitchMapper());
        return registry;
    }

    public void register(OptionMapper mapper) {
        for (String key : mapper.getKeys()) {
            // A later mapper claiming the same key replaces the earlier one; the default mappers'
            // keys do not overlap.
            mappers.put(key, mapper);
        }
    }

    public String resolve(String key, String value) {
        OptionMapper mapper = mappers.get(key);
        // An unregistered key gives null, the same as a mapper rejecting the value, so callers
        // cannot tell the two cases apart.
        if (mapper != null) {
            return mapper.mapOption(key, value);
        }
        return null;
    }
}
