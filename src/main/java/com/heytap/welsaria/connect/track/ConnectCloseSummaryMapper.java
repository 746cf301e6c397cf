/*
 * Adapts EventTracker.buildConnectCloseSummary to the Function2 interface so it can be passed
 * where a mapping function is expected.
 */
package com.heytap.welsaria.connect.track;

import com.heytap.onepush.connect.track.EventTracker;

import com.heytap.onepush.connect.track.TrackInfo;

import util.functional.Function2;

public final class ConnectCloseSummaryMapper implements Function2 {
  public ConnectCloseSummaryMapper() {}

  @Override
  public final Object apply(Object obj) {
    // The input is cast to TrackInfo, so a non-null argument of any other type throws
    // ClassCastException.
    return EventTracker.buildConnectCloseSummary((TrackInfo) obj);
  }

  public ConnectCloseSummaryMapper(int i) {}
}
