/*
 * Decides which top-scored notification messages are shown in the rotating ranking list, and
 * passes each one to CircularRankingListNotificationMessageProcess. A message already marked to
 * show in the notice goes straight through. Otherwise, up to a configured number of messages is
 * fetched and split into a top slice and the rest. The top slice is walked from last to first
 * while a rank counter counts down. When a top message is rejected, the rest supply replacements.
 * The method returns true on every path.
 */
package app.push.notify;

import android.content.Context;

import app.config7.ConfigManager;
import app.log.McsLog;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import push.task.MessageFilter;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CircularRankingDispatcher implements MessageFilter {

    public static class Holder{
       public static CircularRankingDispatcher INSTANCE = new CircularRankingDispatcher();
    }

    /**
     * Returns the shared instance, which is created when Holder is first loaded.
     */
    public static CircularRankingDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    public static final String TAG = "CircularRankingListNotificationMessageDispatchProcess";

    public CircularRankingDispatcher() {
    }

    @Override
    public boolean accept(Context context, BaseMessage2 message) {
        // A message already marked to show in the notice bypasses ranking, so the limit and the
        // fetched list are not consulted.
        if (message.isShowInNotice()) {
            CircularRankingListNotificationMessageProcess.getInstance().accept(context, message);
            return true;
        }
        // The limit defaults to 1 when the config key is absent, so by default only one message is
        // ranked.
        int maxCount = ConfigManager.getInstance().getIntOrDefault("key_loop_ranging_notification_limit", 1);
        List<NotificationMessage2> processMessages = NotificationSortHelper.listTopScoredMessages(context, maxCount);
        long processTime = System.currentTimeMillis();

        if (processMessages != null) {
            McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:" + processMessages.size());
            List<NotificationMessage2> remains = null;
            // Both slices are subList views of the fetched list. For example, with maxCount 2 and
            // five messages, the top slice holds indexes 0 to 1 and the remains hold 2 to 4.
            if (processMessages.size() <= maxCount) {
                McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:" + processMessages.size());
            } else {
                remains = processMessages.subList(maxCount, processMessages.size());
                processMessages = processMessages.subList(0, maxCount);
            }

            Iterator<NotificationMessage2> remainsIterator = remains != null ? remains.iterator() : null;
            // The iterator starts at the end and rank starts at the slice size, so the last
            // message gets the highest number. Rank only drops when a place is filled: three
            // accepted top messages get ranks 3, 2 and 1.
            ListIterator<NotificationMessage2> topListIterator = processMessages.listIterator(processMessages.size());
            int rank = processMessages.size();

            while (topListIterator.hasPrevious()) {
                NotificationMessage2 pushMessage = topListIterator.previous();
                pushMessage.setLastShowTime(processTime);
                pushMessage.setRankPosition(rank);
                pushMessage.setShowInNotice(false);
                // Only top-slice messages inherit the incoming message's process life model;
                // replacements taken from the remains do not.
                pushMessage.setProcessLifeModel(message.getProcessLifeModel());
                boolean shouldSkip = false;

                // A non-zero showing time means the message keeps its place and uses up the rank
                // without being passed on again.
                if (pushMessage.getShowingTime() != 0) {
                    shouldSkip = true;
                    McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:the message, id" + pushMessage.globalId + " will be skipped");
                }
                if (shouldSkip) {
                    rank--;
                } else if (!CircularRankingListNotificationMessageProcess.getInstance().accept(context, pushMessage)) {
                    // fall back to the remaining messages; the rank only moves on when one of them takes the place
                    if (remainsIterator != null) {
                        // The remains are shared across the whole loop, so each one is tried at
                        // most once. If they run out without filling the place, rank is not
                        // lowered and the next top message gets the same number.
                        while (remainsIterator.hasNext()) {
                            shouldSkip = false;
                            NotificationMessage2 next = remainsIterator.next();
                            next.setLastShowTime(processTime);
                            next.setRankPosition(rank);
                            next.setShowInNotice(false);
                            if (next.getShowingTime() != 0) {
                                shouldSkip = true;
                                McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:the message, id" + next.globalId + " will be skipped");
                            }
                            // A skipped or accepted replacement fills the place. A rejected one is
                            // passed over and the next remaining message is tried.
                            if (shouldSkip || CircularRankingListNotificationMessageProcess.getInstance().accept(context, next)) {
                                rank--;
                                break;
                            }
                        }
                    }
                } else {
                    rank--;
                }
            }

            return true;
        } else {
            McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage: null");
            return true;
        }
    }
}
