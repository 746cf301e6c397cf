/*
 * Shows the top-ranked looping notifications. A message already flagged to show in the notice area
 * goes straight to CircularNotificationProcess2. Any other message starts a pass over the scored
 * style-8 list from NotificationSortHelper. That list is cut to a configured size, and each kept
 * entry is stamped with the current time and a rank, then handed to CircularNotificationProcess2.
 * Entries past the cut are tried, in order, as replacements for kept entries that fail to show.
 * One shared instance is reached through getInstance.
 */
package app.push.notify;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.config7.ConfigManager;
import app.log.McsLog;
import push.task.MessageFilter;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

/**
 * 循环通知消息的分发处理
 */
public class CircularNotificationProcess implements MessageFilter {

    public static final String TAG = "CircularNotificationMessageDispatchProcess";


    public CircularNotificationProcess() {
    }

    public CircularNotificationProcess(int i) {
    }

    /**
     * The instance is built once, through the int constructor, when InstanceHolder is first
     * loaded.
     */
    public static CircularNotificationProcess getInstance() {
        return CircularNotificationProcess.InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public static CircularNotificationProcess INSTANCE = new CircularNotificationProcess(0);
    }


    /**
     * Always returns true. The incoming message only starts the pass and lends its process life
     * model to each entry that is sent for display.
     */
    @Override
    public boolean accept(Context context, BaseMessage2 message) {

        if (message.isShowInNotice()) {
            CircularNotificationProcess2.getInstance().accept(context, message);
            return true;
        }


        // Number of entries that keep a rank. With no config the limit is 1, so only the best
        // entry is shown and every later entry becomes a replacement.
        int circularTopDisplayWidgets = ConfigManager.getInstance().getIntOrDefault("loop_notification_limit", 1);
        List<NotificationMessage2> sptNotificationMessages = NotificationSortHelper.listScoredStyle8Messages(context, circularTopDisplayWidgets);
        long currentTimeMillis = System.currentTimeMillis();

        if (sptNotificationMessages != null) {
            List<NotificationMessage2> notificationMessages = null;
            McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:" + sptNotificationMessages.size());

            // Split example: a limit of 3 with 5 entries gives head entries 0 to 2 and
            // replacements 3 and 4. Both parts are views of the returned list.
            if (sptNotificationMessages.size() <= circularTopDisplayWidgets) {
                McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:" + sptNotificationMessages.size());
            } else {
                notificationMessages = sptNotificationMessages.subList(circularTopDisplayWidgets, sptNotificationMessages.size());
                sptNotificationMessages = sptNotificationMessages.subList(0, circularTopDisplayWidgets);
            }


            // Walks the head from its last entry back to its first, so ranks count down. With 3
            // entries that all show, entry 2 gets rank 3 and entry 0 gets rank 1.
            ListIterator<NotificationMessage2> listIterator = sptNotificationMessages.listIterator(sptNotificationMessages.size());
            // One iterator serves the whole walk, so each replacement is tried at most once, and a
            // later failure only sees the replacements left over.
            Iterator<NotificationMessage2> iterator = notificationMessages == null ? null : notificationMessages.iterator();

            int rankingNumber = sptNotificationMessages.size();
            while (listIterator.hasPrevious()) {
                NotificationMessage2 cur1 = listIterator.previous();
                //更新一下展示时间
                cur1.setLastShowTime(currentTimeMillis);
                cur1.setRankPosition(rankingNumber);
                cur1.setPendingUpdate(false);
                cur1.setShowInNotice(false);
                boolean shouldSkip = false;

                // An entry with a nonzero showing time is not sent again, but it still uses up its
                // rank.
                if (cur1.getShowingTime() != 0L) {
                    McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:the message, id" + cur1.globalId + " will be skipped");
                    shouldSkip = true;
                }

                if (!shouldSkip) {
                    cur1.setProcessLifeModel(message.getProcessLifeModel());
                    if (!CircularNotificationProcess2.getInstance().accept(context, cur1)) {
                        // 展示失败时尝试用后续消息进行替代 无可替代消息时不占用当前排名
                        boolean replaced = false;
                        if (iterator != null) {
                            boolean shouldSkipInner = false;
                            // Each candidate takes the failed entry's rank. The search ends at the
                            // first candidate that is accepted or has a nonzero showing time.
                            while (iterator.hasNext()) {
                                NotificationMessage2 cur = iterator.next();

                                cur.setLastShowTime(currentTimeMillis);
                                cur.setRankPosition(rankingNumber);
                                cur.setPendingUpdate(false);
                                cur.setShowInNotice(false);
                                if (cur.getShowingTime() != 0L) {
                                    McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage:the message, id" + cur.globalId + " will be skipped");
                                    shouldSkipInner = true;
                                }

                                if (!shouldSkipInner) {
                                    cur.setProcessLifeModel(message.getProcessLifeModel());
                                }
                                if (shouldSkipInner || CircularNotificationProcess2.getInstance().accept(context, cur)) {
                                    replaced = true;
                                    break;
                                }

                            }
                        }
                        // No replacement was found, so the decrement is skipped and the next
                        // earlier entry inherits this rank. Example: with a limit of 3, entry 2
                        // fails and no replacements are left, so entry 1 takes rank 3 and entry 0
                        // takes rank 2.
                        if (!replaced) {
                            continue;
                        }
                    }
                }
                rankingNumber--;
            }
        } else {
            McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage: null");
        }
        return true;
    }

}
