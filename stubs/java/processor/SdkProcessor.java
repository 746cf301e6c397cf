// Stand-in for processor.SdkProcessor, the separate processor module that SDK intents are handed to
// when it is installed. It is not part of this build, so it reports itself unsupported and the SDK
// intents keep going through IntentProcessor.
package processor;

import android.content.Intent;

public interface SdkProcessor {
    boolean isSupported();

    void process(Intent intent, boolean isFromMcs);

    final class Provider {
        private static final SdkProcessor ABSENT = new SdkProcessor() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public void process(Intent intent, boolean isFromMcs) {
            }
        };

        public static SdkProcessor get() {
            return ABSENT;
        }
    }
}
