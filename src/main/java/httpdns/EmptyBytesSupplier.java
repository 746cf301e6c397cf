/*
 * Body supplier for responses without a body; each invoke returns a new zero-length array.
 */
package httpdns;

import functions.ValueSupplier;

public final class EmptyBytesSupplier implements ValueSupplier {
    @Override
    public final Object invoke() {
        return new byte[0];
    }
}
