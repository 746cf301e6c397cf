/*
 * onResult receives the Out value, and onFailure receives a non-null Throwable.
 */
package cloudconfig.internal;

import androidx.annotation.NonNull;

public interface ResultCallback<Out> {
    void onResult(Out out);
    void onFailure(@NonNull Throwable t);
}
