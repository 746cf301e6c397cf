package com.heytap.mcs.liquid.card.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiquidTransparentActivityTest {

    /** The settings provider of the device's card service (another app's): keeps what is inserted. */
    public static class UmsProvider extends ContentProvider {
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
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

    /** A click on the download switch card, with or without its click event, turns the card service's download switch on, and the screen closes. */
    @Test
    public void downloadSwitchClickTurnsTheSwitchOn() {
        UmsProvider.inserted.clear();
        Robolectric.setupContentProvider(UmsProvider.class, "com.oplus.pantanal.ums.statictis");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("liquid://card"));
        intent.putExtra("messageType", "downloadSwitch");
        intent.putExtra("cardEntrance", "Notification");
        intent.putExtra("messageClickEvent", "{}");
        LiquidTransparentActivity activity = Robolectric.buildActivity(LiquidTransparentActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, UmsProvider.inserted.size());
        assertEquals("268452010", UmsProvider.inserted.get(0).getAsString("serviceId"));
        assertEquals(1, (int) UmsProvider.inserted.get(0).getAsInteger("serviceSwitch"));
        // A card that hands no click event turns it on as well.
        intent.removeExtra("messageClickEvent");
        Robolectric.buildActivity(LiquidTransparentActivity.class, intent).create();
        assertEquals(2, UmsProvider.inserted.size());
    }
}
