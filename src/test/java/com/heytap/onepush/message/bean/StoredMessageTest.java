/*
 * Builds a cursor over the notification table's columns and checks that each row is read only by
 * its own bean. A style 1 row becomes a NotificationMessage, and VoipMessage returns null for it.
 * A style 16 row becomes a VoipMessage, and NotificationMessage returns null for it. The test also
 * checks how text and number columns map to the beans' fields.
 */
package com.heytap.onepush.message.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredMessageTest {

    /**
     * One table holds notifications and calls; the VOIP styles (15, 16) decide which bean reads a
     * row.
     */
    @Test
    public void rowsOfTheNotificationTableGoToTheirBean() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"globalID", "style", "priority", "title", "call_action",
                "call_type", "click_action", "notifyID"});
        // A notification row: the VOIP-only columns are null, and the priority is stored as the
        // text "high".
        cursor.addRow(new Object[]{"n1", 1, "high", "hello", null, null, null, 7});
        // A call row: call_action and call_type are 1, and click_action holds JSON with type 2 and
        // url "u".
        cursor.addRow(new Object[]{"v1", 16, "normal", "call", 1, 1, "{\"type\":2,\"url\":\"u\"}", 8});

        cursor.moveToFirst();
        NotificationMessage notification = NotificationMessage.getMessageByCursor(cursor);
        // The same row is offered to both readers; the one whose style doesn't match returns null
        // instead of a half-filled bean.
        assertNull(VoipMessage.getMessageByCursor(cursor));
        assertEquals("hello", notification.getTitle());
        // The text priority is turned into a number: "high" reads as 1 and, in the call row,
        // "normal" as 0.
        assertEquals(1, notification.getPriority());
        assertEquals(7, notification.getNotifyId());

        cursor.moveToNext();
        assertNull(NotificationMessage.getMessageByCursor(cursor));
        VoipMessage voip = VoipMessage.getMessageByCursor(cursor);
        assertEquals(0, voip.getPriority());
        assertTrue(voip.isCallerCancel());
        assertTrue(voip.isVideoType());
        assertNotNull(voip.getClickAction());
        assertEquals(2, voip.getClickAction().getClickActionType());
        assertEquals("u", voip.getClickAction().getClickActionUrl());
        // There is no accept-action column in this cursor, so the accept action stays null while
        // the click action is parsed.
        assertNull(voip.getAcceptAction());
    }
}
