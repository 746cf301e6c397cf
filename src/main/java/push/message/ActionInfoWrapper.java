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
        // Keep this order in step with the ActionInfo constructor.
        ActionInfo actionInfo = new ActionInfo(-1,cardId, cardId, iconUrl, cardUrl);
        return new ActionInfoWrapper(actionInfo);
    }

    @Override
    public String getPackageName() {
        return actionInfo.appPackage;
    }

    @Override
    public String getCardId() {
        return actionInfo.cardId;
    }

    @Override
    public int getVersion() {
        return actionInfo.cardVersion;
    }

    @Override
    public String getRoute() {
        return actionInfo.cardPath;
    }

    @Override
    public String getIconUrl() {
        return actionInfo.iconUrl;
    }
}
