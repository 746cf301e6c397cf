/*
 * Card variant that adds a countdown string and a capsule title, taken from the content name, to
 * the base card fields. Callers can then set the icon and counting flags, which are stored as
 * "true" or "false" strings.
 */
package card;

import app.seedling.CardContentProvider;
import app.seedling.CardInfoProvider;
import card.CardConstants.CapsuleKeys;
import card.CardConstants.CountdownKeys;

public class CapsuleCard extends CardEvent {

    public final String countDown;
    public final String capsuleTitle;

    public CapsuleCard(String trackId, boolean pm, CardContentProvider content,
                       CardInfoProvider action, String countDown) {
        super(trackId, pm, content, action);
        this.countDown = countDown;
        // content must be non-null; the base constructor has already dereferenced it too.
        this.capsuleTitle = content.getName();
        this.addCapsuleEntries();
    }


    private void addCapsuleEntries() {
        config.put(CountdownKeys.COUNT_DOWN, countDown);

        config.put(CapsuleKeys.CAPSULE_TITLE, capsuleTitle);
    }

    public void setCountingState(boolean isCounting, boolean isSuccess) {
        boolean successIcon = false;
        boolean failedIcon = false;

        // Trace: isCounting true with isSuccess false gives isSuccessIcon "false", isFailedIcon
        // "true" and isCounting "false". isCounting false gives both icons "false" and isCounting
        // "true".
        if (isCounting) {
            successIcon = isSuccess;
            failedIcon = !isSuccess;
        } else {
            successIcon = false;
            failedIcon = false;
        }

        boolean countingActive = !isCounting;

        config.put(CountdownKeys.IS_SUCCESS_ICON, String.valueOf(successIcon));

        config.put(CountdownKeys.IS_FAILED_ICON, String.valueOf(failedIcon));

        config.put(CountdownKeys.IS_COUNTING, String.valueOf(countingActive));
    }
}
