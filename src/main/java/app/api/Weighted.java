/*
 * Declares one method that returns an int weight.
 */
package app.api;

public interface Weighted {
    int weight();
}
