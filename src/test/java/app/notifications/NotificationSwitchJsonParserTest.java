/*
 * Checks the JSON that NotificationSwitchJsonParser builds: an app sub-switch object with a
 * version and a pkgs array, and a bare array of channel queries. Both skip null entries, and both
 * return an empty string rather than empty JSON when nothing is left to send.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationSwitchJsonParserTest {

    @Test
    public void appSwitchJsonKeepsOnlyEntriesWithAPackageAndASwitch() throws Exception {
        AppNotificationSubSwitchEntity sound = new AppNotificationSubSwitchEntity("com.example.a");
        // sound is the only switch set, so only a sound field is written for com.example.a.
        sound.sound = 1;
        // No switch is set on this entity, and it is left out of pkgs.
        AppNotificationSubSwitchEntity none = new AppNotificationSubSwitchEntity("com.example.b");
        AppNotificationSubSwitchEntity noPackage = new AppNotificationSubSwitchEntity("");
        // Has a switch but an empty package, and is dropped for that.
        noPackage.badge = 0;

        JSONObject json = new JSONObject(NotificationSwitchJsonParser.toAppSubSwitchJson(
                Arrays.asList(sound, none, noPackage, null), "3"));
        assertEquals("3", json.getString("version"));
        JSONArray pkgs = json.getJSONArray("pkgs");
        assertEquals(1, pkgs.length());
        assertEquals("com.example.a", pkgs.getJSONObject(0).getString("pkg"));
        assertEquals(1, pkgs.getJSONObject(0).getInt("sound"));
        // Switches left unset are omitted rather than written with a default.
        assertFalse(pkgs.getJSONObject(0).has("badge"));
    }

    @Test
    public void nothingToSendGivesAnEmptyString() {
        AppNotificationSubSwitchEntity none = new AppNotificationSubSwitchEntity("com.example.b");
        // The only entity has no switch, so pkgs would be empty and the result is the empty
        // string.
        assertEquals("", NotificationSwitchJsonParser.toAppSubSwitchJson(Collections.singletonList(none), "1"));
        assertEquals("", NotificationSwitchJsonParser.toQueryChannelSwitchJson(Collections.emptyList()));
    }

    @Test
    public void channelQueryJsonIsABareArray() throws Exception {
        JSONArray array = new JSONArray(NotificationSwitchJsonParser.toQueryChannelSwitchJson(
                Arrays.asList(new ChannelSwitchQuery("com.example.a", "news"), null)));
        assertEquals(1, array.length());
        assertEquals("news", array.getJSONObject(0).getString("channelId"));
    }
}
