package welsaria;

/**
 * Tells the push SDK whether push is switched on.
 */
public interface PushSupportChecker {
    boolean isEnabled();
}
