/*
 * Raw Function mapping a NotificationMessage2 to its target package; any other input fails the
 * cast, and the int constructor ignores its argument.
 */
package app.push.notify;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.function.Function;

public final class MessageValueFunction implements Function {
    public MessageValueFunction() {}

    @Override
    public final Object apply(Object object) {
        return ((NotificationMessage2) object).getTargetPackage();
    }

    public MessageValueFunction(int i) {}
}
