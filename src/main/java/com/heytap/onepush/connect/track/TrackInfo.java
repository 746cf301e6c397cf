/*
 * One tracked event; producers reuse the fields with different meanings per event type, and
 * toString shows only the inherited label.
 */
package com.heytap.onepush.connect.track;

import com.heytap.welsaria.connect.track.TimedRecordKey;

public class TrackInfo extends TimedRecordKey {
    public long elapsedMillis;
    public long intervalMillis;
    public int heartbeatInterval;
    public String netDetail;
    public String errorCode;
    public String errorMessage;
    public String extraInfo;

    @Override
    public String toString() {
        return "TrackInfo{" +
                "id:" + label +
                '}';
    }

}
