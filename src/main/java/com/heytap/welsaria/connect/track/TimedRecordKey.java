/*
 * Pairs a label with a timestamp. equals and hashCode use both fields, while compare orders keys
 * newest first by timestamp alone.
 */
package com.heytap.welsaria.connect.track;

import java.util.Comparator;
import java.util.Objects;

public class TimedRecordKey implements Comparator<TimedRecordKey> {
  public String label; // 内容
  public long timestamp; // 时间

  public TimedRecordKey() {}

  @Override
  public int compare(TimedRecordKey o1, TimedRecordKey o2) {
    // Example: timestamps 200 and 100 give a negative result, so 200 sorts first. Equal timestamps
    // compare as 0 even when the labels differ.
    return Long.compare(o2.timestamp, o1.timestamp); // 比较时间，按照时间倒序排列
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TimedRecordKey that = (TimedRecordKey) o;
    return timestamp == that.timestamp && Objects.equals(label, that.label);
  }

  @Override
  public int hashCode() {
    return Objects.hash(label, timestamp);
  }

  public TimedRecordKey(int i) {}
}
