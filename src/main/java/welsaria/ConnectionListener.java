/*
 * Callback given the new enabled state whenever a status change is reported.
 */
package welsaria;

public interface ConnectionListener {
    void onStatusChanged(boolean enable);
}
