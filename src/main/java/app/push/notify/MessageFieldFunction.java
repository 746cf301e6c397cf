/*
 * Raw Function mapping a MaterialInfo to its download package name; any other input fails the
 * cast, and the int constructor ignores its argument.
 */
package app.push.notify;

import com.heytap.mcs.taldalor.model.message.MaterialInfo;

import java.util.function.Function;

public final class MessageFieldFunction implements Function {
    public MessageFieldFunction() {}

    @Override
    public final Object apply(Object object) {
        return ((MaterialInfo) object).getDownloadPackageName();
    }

    public MessageFieldFunction(int i) {}
}
