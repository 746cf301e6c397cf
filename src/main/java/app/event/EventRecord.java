/*
 * Accessors for an event's id, create and upload numbers, sequence id and event time; only event
 * time has no setter here.
 */
package app.event;

import androidx.annotation.NonNull;

public interface EventRecord {
	long get_id();

	long getCreateNum();

	void setCreateNum(long createNum);

	long getUploadNum();

	void setUploadNum(long uploadNum);

	long getEventTime();

	@NonNull
	String getSequenceId();

	void setSequenceId(@NonNull String sequenceId);

	void set_id(long id);
}
