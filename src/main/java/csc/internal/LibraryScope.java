/*
 * Marker interface whose use RestrictTo limits to the same library.
 */
package csc.internal;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LibraryScope {
}
