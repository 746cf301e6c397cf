/*
 * Length supplier for responses without a body; invoke always returns 0L.
 */
package httpdns;

import functions.ValueSupplier;

public final class ZeroLongSupplier implements ValueSupplier {
    @Override
    public final Object invoke() {
        return 0L;
    }
}
