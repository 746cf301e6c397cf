/*
 * Produces an Out for the config named by configId, and may throw IOException.
 */
package cloudconfig.internal;

import java.io.IOException;

import androidx.annotation.NonNull;

public interface ConfigProcessor<In, Out> {
    Out process() throws IOException;

    @NonNull
    String configId();
}
