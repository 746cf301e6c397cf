/*
 * Function adapter that casts each input to String and quotes it with
 * PushMessageDao.toQuotedValue.
 */
package app.database;

import java.util.function.Function;

public final class StringMapper implements Function {
    public StringMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return PushMessageDao.toQuotedValue((String) obj);
    }

    public StringMapper(int i) {
    }
}
