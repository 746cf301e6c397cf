/*
 * Builds a file path from a config id, a product id, a config code and a file suffix.
 * FilePathDefaults fills defaults by bit mask: 4 sets configCode to 0 and 8 sets an empty suffix,
 * so mask 12 applies both. A non-null extra throws.
 */
package cloudconfig.internal;

import androidx.annotation.NonNull;

public interface FilePathProvider {
    @NonNull String filePath(@NonNull String configId, int productId, int configCode, @NonNull String fileSuffix);

    public static final class FilePathDefaults {
        public static String filePath(FilePathProvider fpp, String configId, int productId, int configCode, String fileSuffix, int mask, Object extra) {
            if (extra != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: filePath");
            } else {
                if ((mask & 4) != 0) {
                    configCode = 0;
                }

                if ((mask & 8) != 0) {
                    fileSuffix = "";
                }

                return fpp.filePath(configId, productId, configCode, fileSuffix);
            }
        }
    }
}
