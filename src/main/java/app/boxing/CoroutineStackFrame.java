/*
 * Describes one coroutine stack frame: a nullable caller frame and a nullable stack trace element.
 */
package app.boxing;

import kotlin.SinceKotlin;

import androidx.annotation.Nullable;

@SinceKotlin(version = "1.3")
public interface CoroutineStackFrame {
    @Nullable
    CoroutineStackFrame getCallerFrame();
    @Nullable
    StackTraceElement getStackTraceElement();
}
