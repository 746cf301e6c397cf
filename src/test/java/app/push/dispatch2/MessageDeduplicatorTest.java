/*
 * Checks MessageDeduplicator against messages recorded earlier: data messages with
 * distinctByContent set match on task id or on content, and notifications match on global id,
 * where a shared notify id is not enough.
 */
package app.push.dispatch2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDeduplicatorTest {

    private static SptDataMessage data(String taskId, String appPackage, String content) {
        SptDataMessage message = new SptDataMessage();
        message.taskId = taskId;
        message.packageName = appPackage;
        message.content = content;
        // Set on each helper message, so a repeated content counts as a match even under a new
        // task id.
        message.distinctByContent = 1;
        return message;
    }

    @Test
    public void repeatedTaskOrContentIsADuplicateButAnotherTaskOfTheSameAppIsNot() {
        MessageDeduplicator deduplicator = new MessageDeduplicator(RuntimeEnvironment.getApplication());
        deduplicator.recordMessage(data("t1", "com.example.app", "first"));

        // Same task id t1 with different content is a duplicate.
        assertTrue(deduplicator.isDuplicate(data("t1", "com.example.app", "other")));
        // A new task id carrying the recorded content is a duplicate by content.
        assertTrue(deduplicator.isDuplicate(data("t2", "com.example.app", "first")));
        // Same app with a new task and new content is not a duplicate, so the package alone makes
        // no match here.
        assertFalse(deduplicator.isDuplicate(data("t3", "com.example.app", "second")));
    }

    /** A new notification under a notify id already shown is no duplicate: it covers the shown one. */
    @Test
    public void newNotificationUnderAShownNotifyIdIsNotADuplicate() {
        MessageDeduplicator deduplicator = new MessageDeduplicator(RuntimeEnvironment.getApplication());
        NotificationMessage2 shown = new NotificationMessage2();
        shown.globalId = "msg-1";
        shown.notifyId = 7;
        deduplicator.recordMessage(shown);
        NotificationMessage2 next = new NotificationMessage2();
        next.globalId = "msg-2";
        next.notifyId = 7;

        assertTrue(deduplicator.isDuplicate(shown));
        assertFalse(deduplicator.isDuplicate(next));
    }
}
