/*
 * fetch writes a request's bytes into the stream the callback opens, and reports the outcome
 * through onError and onComplete.
 */
package app.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;

public interface ImageFetcher {
    interface FetchCallback {
        void onError(Throwable t);

        @Nullable
        OutputStream openStream();

        void onComplete();
    }
    void fetch(@NonNull PrefetchTask request, @NonNull FetchCallback callback);
}
