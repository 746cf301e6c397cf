/*
 * Exposes seven integer codes, 389, 399 and 500 through 504, as interface constants copied from a
 * nested holder class. The holder also has a shared INSTANCE, which HOLDER reaches. Callers can
 * use either the interface field or the holder field, since both carry the same compile-time
 * value.
 */
package cache;

import androidx.annotation.NonNull;

public interface CodeConstants {
    final class ConstantsHolder {
        public static final ConstantsHolder INSTANCE = new ConstantsHolder();

        public static final int CODE_389 = 389;
        public static final int CODE_399 = 399;
        public static final int CODE_500 = 500;
        public static final int CODE_501 = 501;
        public static final int CODE_502 = 502;
        public static final int CODE_503 = 503;
        public static final int CODE_504 = 504;

        public ConstantsHolder() {
        }
    }

    @NonNull
    ConstantsHolder HOLDER = ConstantsHolder.INSTANCE;

    int CODE_389 = ConstantsHolder.CODE_389;
    int CODE_399 = ConstantsHolder.CODE_399;
    int CODE_500 = ConstantsHolder.CODE_500;
    int CODE_501 = ConstantsHolder.CODE_501;
    int CODE_502 = ConstantsHolder.CODE_502;
    int CODE_503 = ConstantsHolder.CODE_503;
    int CODE_504 = ConstantsHolder.CODE_504;
}
