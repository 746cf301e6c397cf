package com.heytap.welsaria.connect.track;

import com.heytap.onepush.connect.track.EventTracker;

import com.heytap.onepush.connect.track.TrackInfo;

import util.functional.Function2;

public final class ReconnectParamsEntryMapper implements Function2 {
  public ReconnectParamsEntryMapper() {}

  @Override
  public final Object apply(Object obj) {
    // Input must be a TrackInfo; anything else throws ClassCastException.
    return EventTracker.buildReconnectParamsEntry((TrackInfo) obj);
  }

  public ReconnectParamsEntryMapper(int i) {}
}
