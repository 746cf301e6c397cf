package app.boxing;

import kotlin.v0_2;

import androidx.annotation.Nullable;

/**
 * Frame in a caller chain; both getCallerFrame and getStackTraceElement may return null.
 */
@v0_2(version = "1.3")
public interface CoroutineStackFrame {
    @Nullable
    CoroutineStackFrame getCallerFrame();
    @Nullable
    StackTraceElement getStackTraceElement();
}
