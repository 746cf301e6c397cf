/*
 * Property map whose only fixed field is the trackId. Its tracking flag, taken from the pm
 * argument, decides through isEnabled whether toJson wraps everything under initData.
 */
package card;

import org.json.JSONException;
import org.json.JSONObject;

import card.CardConstants.TrackKeys;

public class TrackEvent2 extends AbstractPropertyMap {
    public final String trackId;

    public final boolean tracking;

    public TrackEvent2(String trackId, boolean pm) {
        this.trackId = trackId;
        this.tracking = pm;
    }

    @Override
    public void load(JSONObject json) throws JSONException {
        json.putOpt(TrackKeys.TRACK_ID, trackId);
    }

    @Override
    public boolean isEnabled() {
        return tracking;
    }

}
