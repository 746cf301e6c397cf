/*
 * Turns a card info provider into JSON entries under the body click event key, and adds nothing
 * when no provider was given.
 */
package card;

import static card.CardConstants.MESSAGE_BODY_CLICK_EVENT;

import org.json.JSONException;
import org.json.JSONObject;

import app.seedling.CardInfoProvider;
import card.CardConstants.ClickActionKeys;

public class BodyClickEvent extends AbstractPropertyMap {
    /**
     * Set once at construction and may be null.
     */
    public final CardInfoProvider action;

    public BodyClickEvent(CardInfoProvider action) {
        this.action = action;
    }

    @Override
    public void load(JSONObject json) throws JSONException {
        // A null provider leaves the JSON untouched, and putOpt also skips any single getter that
        // returns null.
        if (action != null) {
            json.putOpt(ClickActionKeys.CLICK_TYPE, action.getVersion());
            json.putOpt(ClickActionKeys.ACTION_ACTIVITY, action.getPackageName());
            json.putOpt(ClickActionKeys.ACTION_URL, action.getCardId());
            json.putOpt(ClickActionKeys.ACTION_PARAMS, action.getIconUrl());
            json.putOpt(ClickActionKeys.TARGET_PKG_NAME, action.getRoute());  // 使用常量
        }
    }

    @Override
    public String getDefaultKey() {
        return MESSAGE_BODY_CLICK_EVENT;
    }

}
