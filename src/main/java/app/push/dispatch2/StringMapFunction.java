/*
 * Passes its String argument to MessageStore.encryptPackageName and returns the result; the int
 * constructor ignores its argument.
 */
package app.push.dispatch2;

import java.util.function.Function;

public final class StringMapFunction implements Function {
    public StringMapFunction() {}

    @Override
    public final Object apply(Object obj) {
        return MessageStore.encryptPackageName((String) obj);
    }

    public StringMapFunction(int i) {}
}
