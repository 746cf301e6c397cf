/*
 * Empty marker interface, restricted to library-scope use by RestrictTo.
 */
package app.graphics;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public interface RestrictedMarker {
}
