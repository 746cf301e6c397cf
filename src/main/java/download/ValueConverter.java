/*
 * Adapts InstantDownloadDbUtil.toSqlLiteral to a Function; any input that is not a String throws
 * ClassCastException.
 */
package download;

import java.util.function.Function;

public final class ValueConverter implements Function {
    public ValueConverter() {
    }

    @Override
    public final Object apply(Object value) {
        return InstantDownloadDbUtil.toSqlLiteral((String) value);
    }

    public ValueConverter(int i) {
    }
}
