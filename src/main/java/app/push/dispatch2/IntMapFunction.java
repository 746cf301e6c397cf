/*
 * Passes the requested size to MessageStore.createStringArray and returns its result; the int
 * constructor ignores its argument.
 */
package app.push.dispatch2;

import java.util.function.IntFunction;

public final class IntMapFunction implements IntFunction {
    public IntMapFunction() {}

    @Override
    public final Object apply(int i) {
        return MessageStore.createStringArray(i);
    }

    public IntMapFunction(int i) {}
}
