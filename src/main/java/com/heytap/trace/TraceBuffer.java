/*
 * Contract for a buffer of trace strings with bulk add, size, snapshot and trim.
 */
package com.heytap.trace;

import java.util.List;

public interface TraceBuffer {

  void addAll(List<String> strings);

  int size();

  List<String> snapshot();

  void trim(int i);
}
