/*
 * Stands for a continuation that has already finished, with a shared INSTANCE. Reading its context
 * or resuming it throws IllegalStateException, and toString returns the same message.
 */
package app.boxing;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import androidx.annotation.NonNull;

public final class CompletedContinuation implements Continuation<Object> {
    @NonNull
    public static final CompletedContinuation INSTANCE = new CompletedContinuation(0);

    public CompletedContinuation() {
    }

    @Override
    @NonNull
    public CoroutineContext getContext() {
        throw new IllegalStateException("This continuation is already complete".toString());
    }

    /**
     * Any result, whether success or failure, triggers the same exception, so nothing is ever
     * resumed through this object.
     */
    @Override
    public void resumeWith(@NonNull Object result) {
        throw new IllegalStateException("This continuation is already complete".toString());
    }

    @Override
    @NonNull
    public String toString() {
        return "This continuation is already complete";
    }

    public CompletedContinuation(int ignored) {
    }
}
