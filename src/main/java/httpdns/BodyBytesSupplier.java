/*
 * Supplies a fixed response body; invoke returns the same stored array reference each call.
 */
package httpdns;

import functions.ValueSupplier;

public final class BodyBytesSupplier implements ValueSupplier {
    public final byte[] data;

    public BodyBytesSupplier(byte[] data) {
        this.data = data;
    }

    @Override
    public final Object invoke() {
        return data;
    }
}
