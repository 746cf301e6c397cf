/*
 * Card object that keeps all of its fields in a TrackEvent2 and forwards every JsonDataStore
 * method to it, so the card's JSON is that map's JSON. The constructor fills the icon, title,
 * content and capsule fields from a content provider. When a click provider is given, it also
 * attaches a BodyClickEvent. Subclass constructors add their own entries to config afterwards.
 */
package card;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.seedling.CardContentProvider;
import app.seedling.CardInfoProvider;
import app.seedling.JsonDataStore;
import card.CardConstants.CapsuleKeys;
import card.CardConstants.CardKeys;

//卡片类
public class CardEvent implements JsonDataStore {
    public final TrackEvent2 config;
    public final BodyClickEvent actionInfo;

    public CardEvent(String trackId, boolean pm,
                     CardContentProvider content, CardInfoProvider moduleMesage) {
        this.config = new TrackEvent2(trackId, pm);

        // actionInfo must be assigned before addCardFields runs, because that method stores it in
        // config only when it is non-null.
        if (moduleMesage == null) {
            actionInfo = null;
        } else {
            this.actionInfo = new BodyClickEvent(moduleMesage);
        }

        this.addCardFields(content);
    }

    @Override
    public void put(String key, Object value) {
        // Goes through AbstractPropertyMap.put, so null or blank keys throw
        // IllegalArgumentException.
        this.config.put(key, value);
    }

    @Override
    public void remove(String key) {
        this.config.remove(key);
    }

    @Override
    public int size() {
        return this.config.size();
    }

    @Override
    public void load(JSONObject json) throws JSONException {
        this.config.load(json);
    }

    @Override
    public Object get(String key) {
        return this.config.get(key);
    }

    @Override
    public boolean contains(String key) {
        return this.config.contains(key);
    }

    @Override
    public JSONObject toJson() {
        return this.config.toJson();
    }

    @Override
    public Set<String> keys() {
        return this.config.keys();
    }

    public final void addCardFields(CardContentProvider content) {
        // content must be non-null. Both icon keys take the same content.getSummary() value.
        config.put(CapsuleKeys.CAPSULE_ICON, content.getSummary());
        config.put(CapsuleKeys.CAPSULE_SUMMARY, content.getId());
        config.put(CardKeys.ICON, content.getSummary());
        config.put(CardKeys.TITLE, content.getName());
        config.put(CardKeys.CONTENT, content.content());

        if (actionInfo != null) {
            config.put(actionInfo.getDefaultKey(), actionInfo);
        }
    }


}
