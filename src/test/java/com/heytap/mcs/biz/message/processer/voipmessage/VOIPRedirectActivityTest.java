/*
 * Checks that the VoIP redirect activity sends the pending intent passed under voip_pending_intent
 * and finishes itself during create. The test wraps an answer action for a sample package in an
 * immutable activity PendingIntent. It builds the activity with that intent and reads the started
 * activity from the shadow application.
 */
package com.heytap.mcs.biz.message.processer.voipmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VOIPRedirectActivityTest {

    /** A VoIP call notification's tap opens the app's call screen through its pending intent, and the redirect closes. */
    @Test
    public void sendsCallPendingIntentAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent call = new Intent("com.example.voip.ANSWER").setPackage("com.example.voip");
        // Request code 1 and FLAG_IMMUTABLE; the action inside is what the final assertion looks
        // for.
        PendingIntent pending = PendingIntent.getActivity(app, 1, call, PendingIntent.FLAG_IMMUTABLE);
        VOIPRedirectActivity activity = Robolectric.buildActivity(VOIPRedirectActivity.class,
                new Intent().putExtra("voip_pending_intent", pending)).create().get();

        // Only create has run, so the activity must already call finish from onCreate.
        assertTrue(activity.isFinishing());
        assertEquals("com.example.voip.ANSWER", shadowOf(app).getNextStartedActivity().getAction());
    }
}
