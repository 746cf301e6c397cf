/*
 * Follows a ROM config update from broadcast to config listener. The receiver looks for
 * SYS_MCS_CONFIG in the intent's ROM_UPDATE_CONFIG_LIST and, when present, starts the config
 * service. The service queries the update list provider by that name and passes the xml column to
 * the ConfigNotifier listener. The tests cover the forwarded case, lists without the name or with
 * no list at all, and a name with no row.
 */
package com.heytap.mcs.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config7.ConfigNotifier;

@RunWith(RobolectricTestRunner.class)
public class RomUpdateConfigServiceTest {

    private static final String ACTION = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";

    /** The ROM's update list provider, holding one row per config name. */
    public static class UpdateListProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One xml column; only SYS_MCS_CONFIG gets a row, so any other name gives an empty
            // cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{"xml"});
            // The config name is read from the first selection argument, so a query without
            // selection arguments would throw here.
            if ("SYS_MCS_CONFIG".equals(args[0])) {
                cursor.addRow(new Object[]{"<config version=\"2\"/>"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Puts the names, in the order given, into an ArrayList extra under ROM_UPDATE_CONFIG_LIST.
     */
    private static Intent updateIntent(String... names) {
        return new Intent(ACTION).putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", new ArrayList<>(Arrays.asList(names)));
    }

    @Test
    public void anUpdateOfTheMcsConfigReachesTheConfigListener() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the stub under the authority the service queries.
        Robolectric.setupContentProvider(UpdateListProvider.class, "com.oplus.romupdate.provider.db");
        final List<String> received = new ArrayList<>();
        // Collects every xml string the notifier passes to its listener.
        ConfigNotifier.getInstance().setListener(received::add);

        // SYS_MCS_CONFIG is second in the list, so the receiver must search past the first name.
        new RomUpdateConfigReceiver().onReceive(app, updateIntent("SYS_OTHER", "SYS_MCS_CONFIG"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RomUpdateConfigService.class.getName(), started.getComponent().getClassName());

        // onHandleIntent is called directly so the query and the notification run on the test
        // thread before the assertion.
        Robolectric.buildIntentService(RomUpdateConfigService.class, started).create().get().onHandleIntent(started);
        assertEquals(Arrays.asList("<config version=\"2\"/>"), received);
    }

    @Test
    public void otherConfigUpdatesAreNotForwarded() {
        Application app = RuntimeEnvironment.getApplication();
        new RomUpdateConfigReceiver().onReceive(app, updateIntent("SYS_OTHER"));
        // An intent with no list at all must also start nothing.
        new RomUpdateConfigReceiver().onReceive(app, new Intent(ACTION));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aMissingRowNotifiesNobody() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UpdateListProvider.class, "com.oplus.romupdate.provider.db");
        // The stub returns an empty cursor for SYS_NONE, and queryConfigXml then returns null.
        assertNull(RomUpdateConfigService.queryConfigXml(app, "SYS_NONE"));
    }
}
