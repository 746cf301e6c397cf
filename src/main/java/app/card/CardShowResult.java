package app.card;

/**
 * What showing or creating a card gave: whether it is shown, and the card's instance id when the
 * host returned one.
 */
public class CardShowResult {
    public final boolean success;
    public final String instanceId;

    public CardShowResult(boolean success, String instanceId) {
        this.success = success;
        this.instanceId = instanceId;
    }

    @Override
    public String toString() {
        return "CardShowResult{success=" + success + ", instanceId=" + instanceId + "}";
    }
}
