package com.heytap.mcs.biz.message.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallStateProviderTest {

    private static int notify(String method, int state, String messageId, String pkg) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle extras = new Bundle();
        extras.putInt("callState", state);
        extras.putString("messageId", messageId);
        extras.putString("packageName", pkg);
        return resolver.call(Uri.parse("content://com.push.call.state.push_provider"), method, null, extras).getInt("result");
    }

    /** The calling app's answer of a VoIP call is accepted; bad method, state, id or package are refused. */
    @Test
    public void callStateIsAcceptedOnlyWhenComplete() {
        assertEquals(0, notify("notifyCallState", 1, "msg-1", "com.example.voip"));
        assertEquals(0, notify("notifyCallState", 5, "msg-1", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 6, "msg-1", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 0, "msg-1", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 2, "", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 2, "msg-1", null));
        assertEquals(-1, notify("callState", 2, "msg-1", "com.example.voip"));
    }
}
