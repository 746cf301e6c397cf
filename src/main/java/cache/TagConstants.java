package cache;

import mp.d_2;

/**
 * The interface field copies the holder's compile-time constant, so users inline the string and
 * must be recompiled if it changes.
 */
public interface TagConstants {
    final class TagConstantsHolder {
        public static final TagConstantsHolder INSTANCE = new TagConstantsHolder();

        @d_2
        public static final String CONF_VERSION_TAG = "TAP-APP-CONF-VER";

        public TagConstantsHolder() {
        }
    }

    @d_2
    TagConstantsHolder HOLDER = TagConstantsHolder.INSTANCE;

    @d_2
    String CONF_VERSION_TAG = TagConstantsHolder.CONF_VERSION_TAG;
}
