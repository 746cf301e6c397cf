/*
 * Supplies raw source bytes, annotated non-null; the call may throw IOException.
 */
package cloudconfig.internal;

import java.io.IOException;

import androidx.annotation.NonNull;

public interface SourceBytesProvider {
    @NonNull
    byte[] sourceBytes() throws IOException;
}
