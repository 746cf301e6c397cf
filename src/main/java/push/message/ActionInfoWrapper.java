package push.message;

import app.seedling.CardInfoProvider;

import com.heytap.mcs.taldalor.model.message.ActionInfo;

/**
 * Adapts a push ActionInfo to CardInfoProvider. Every getter reads the wrapped actionInfo
 * directly, so a null actionInfo fails on the first getter call.
 */
public class ActionInfoWrapper implements CardInfoProvider {
    public static final String BODY_CLICK = "body_click";
    public final ActionInfo actionInfo;

    public ActionInfoWrapper(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public static ActionInfoWrapper create(String cardId, String cardUrl, String iconUrl) {
        // The card id fills both the second and third constructor slots, and the first slot is -1.
        // Keep this order in step with the ActionInfo constructor: the slots hold version, package,
        // card id, icon url and route, which the getters below read back.
        ActionInfo actionInfo = new ActionInfo(-1,cardId, cardId, iconUrl, cardUrl);
        return new ActionInfoWrapper(actionInfo);
    }

    @Override
    public String getPackageName() {
        return actionInfo.activity;
    }

    @Override
    public String getCardId() {
        return actionInfo.url;
    }

    @Override
    public int getVersion() {
        return actionInfo.type;
    }

    @Override
    public String getRoute() {
        return actionInfo.packageName;
    }

    @Override
    public String getIconUrl() {
        return actionInfo.params;
    }
}
