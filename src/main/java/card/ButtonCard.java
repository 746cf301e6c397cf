/*
 * Builds a button card: the CardEvent base is set up first, then the button text, a click target
 * and a nested button click event are written into the shared config map. The deeplink flag
 * chooses between a message-callback target and a deeplink target.
 */
package card;

import app.seedling.CardContentProvider;
import app.seedling.CardInfoProvider;
import card.CardConstants.ButtonKeys;
import card.CardConstants.DeeplinkKeys;

public class ButtonCard extends CardEvent {
    public final ButtonClickEvent buttonEvent;

    public String buttonText;

    public boolean deeplink;

    public ButtonCard(String trackId, boolean pm, CardContentProvider content,
                      CardInfoProvider guideMessage, String buttonName, boolean deeplink,
                      CardInfoProvider buttonProvider) {
        super(trackId, pm, content, guideMessage);

        this.buttonText = buttonName;
        this.deeplink = deeplink;
        this.buttonEvent = new ButtonClickEvent(buttonProvider, 0);
        this.buildButtons();
    }


    /**
     * This method is final so a subclass cannot override what the constructor calls before the
     * subclass fields exist.
     */
    public final void buildButtons() {
        config.put(ButtonKeys.BUTTON_TEXT, buttonText);

        // Only the message branch sets METHOD, and only the deeplink branch sets DATA.
        if (!deeplink) {
            config.put(DeeplinkKeys.TYPE, "message");
            config.put(DeeplinkKeys.URI, "com.heytap.mcs.liquid.card.event.message.callback.provider");
            config.put(DeeplinkKeys.METHOD, "send_message");
        } else {
            config.put(DeeplinkKeys.TYPE, "deeplink");
            config.put(DeeplinkKeys.URI, "nativeapp://android.intent.action.VIEW");
            config.put(DeeplinkKeys.DATA, "navigate://com.heytap.mcs.liquid/onClick");
        }
        config.put(this.buttonEvent.getDefaultKey(), this.buttonEvent);
    }

}
