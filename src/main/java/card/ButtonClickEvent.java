/*
 * Carries the same click-action fields as BodyClickEvent but is stored under the button key. This
 * lets one card hold both kinds of event.
 */
package card;

import static card.CardConstants.MESSAGE_BUTTON_CLICK_EVENT;

import app.seedling.CardInfoProvider;

public class ButtonClickEvent extends BodyClickEvent {

    public ButtonClickEvent(CardInfoProvider guideMessage) {
        super(guideMessage);
    }

    @Override
    public String getDefaultKey() {
        return MESSAGE_BUTTON_CLICK_EVENT;
    }

    /**
     * The int argument is ignored.
     */
    public ButtonClickEvent(CardInfoProvider guideMessage, int i) {
        super(guideMessage);
    }

}
