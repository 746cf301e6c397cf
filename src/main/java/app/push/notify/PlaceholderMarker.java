/*
 * Declares an empty final class with no members.
 */
package app.push.notify;

public final class PlaceholderMarker {
}
