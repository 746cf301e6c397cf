/*
 * A single call yielding Out, run blocking through execute or through enqueue with a
 * ResultCallback.
 */
package cloudconfig.internal;

import java.io.IOException;

import androidx.annotation.NonNull;

public interface Call2<In, Out> {
    void enqueue(@NonNull ResultCallback<Out> callback);

    void cancel();

    Out execute() throws IOException;

    boolean isExecuted();
}
