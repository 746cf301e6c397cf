/*
 * Callback pair told when a LogEntry is added or removed.
 */
package app.log4;

import app.logentry.LogEntry;

public interface LogListener {
    void onEntryAdded(LogEntry entry);

    void onEntryRemoved(LogEntry entry);
}
