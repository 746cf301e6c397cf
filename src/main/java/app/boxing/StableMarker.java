package app.boxing;

import kotlin.v0_2;

/**
 * Marker interface with no members; implementing it adds no behavior.
 */
@v0_2(version = "1.3")
public interface StableMarker {
}
