/*
 * Exposes one string tag for the configuration version as an interface constant. The value is
 * copied from a nested holder class, whose shared INSTANCE HOLDER also reaches.
 */
package cache;

import androidx.annotation.NonNull;

public interface TagConstants {
    final class TagConstantsHolder {
        public static final TagConstantsHolder INSTANCE = new TagConstantsHolder();

        @NonNull
        public static final String CONF_VERSION_TAG = "TAP-APP-CONF-VER";

        public TagConstantsHolder() {
        }
    }

    @NonNull
    TagConstantsHolder HOLDER = TagConstantsHolder.INSTANCE;

    @NonNull
    String CONF_VERSION_TAG = TagConstantsHolder.CONF_VERSION_TAG;
}
