/*
 * Empty marker interface with no members; implementing it adds no behaviour.
 */
package app.boxing;

import kotlin.SinceKotlin;

@SinceKotlin(version = "1.3")
public interface StableMarker {
}
