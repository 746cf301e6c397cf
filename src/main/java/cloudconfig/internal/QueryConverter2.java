/*
 * Converts a query of type In into an Out value.
 */
package cloudconfig.internal;

public interface QueryConverter2<In, Out> {
    Out convertQuery(In in);
}
