package com.heytap.welsaria.connect.track;

import com.heytap.onepush.connect.track.EventTracker;

import com.heytap.onepush.connect.track.TrackInfo;

import util.functional.Function2;

public final class ReconnectEntryMapper implements Function2 {
  public ReconnectEntryMapper() {}

  @Override
  public final Object apply(Object obj) {
    // Input must be a TrackInfo; anything else throws ClassCastException.
    return EventTracker.buildReconnectEntry((TrackInfo) obj);
  }

  public ReconnectEntryMapper(int i) {}
}
