package app.push.init;

/**
 * Marks a constructor that only delegates to the class's own constructor; it carries nothing.
 */
public final class AccessMarker {
}
