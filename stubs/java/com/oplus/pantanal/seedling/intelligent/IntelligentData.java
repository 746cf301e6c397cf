// Stand-in for com.oplus.pantanal.seedling.intelligent.IntelligentData of the system's "seedling"
// card host: an event with its routing ids, card data and options.
package com.oplus.pantanal.seedling.intelligent;

import android.os.Bundle;

import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

public class IntelligentData {
    public final long time;
    public final int eventCode;
    public final String event;
    public final JSONObject params;
    public final JSONObject cardData;
    public final SeedlingCardOptions options;
    public final Bundle extras;

    public IntelligentData(long time, int eventCode, String event, JSONObject params, JSONObject cardData,
                           SeedlingCardOptions options, Bundle extras) {
        this.time = time;
        this.eventCode = eventCode;
        this.event = event;
        this.params = params;
        this.cardData = cardData;
        this.options = options;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "IntelligentData{time=" + time + ", eventCode=" + eventCode + ", event=" + event + ", params=" + params
                + ", cardData=" + cardData + ", options=" + options + "}";
    }
}
