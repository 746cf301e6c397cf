package com.heytap.speechassist.playspeaksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.heytap.speechassist.engine.api.ISpeechAssistantApi;
import com.heytap.speechassist.engine.api.ITtsListener;

import gk.SpeechConnectionCallback;
import gk.SpeechSpeakCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpeechAssistAidlConversationTest {

    /** The assistant's side of the binder: it "speaks" a text by reporting start, then stop. */
    public static class Assistant extends Binder {
        public final List<String> texts = new CopyOnWriteArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != ISpeechAssistantApi.Stub.TRANSACTION_synthesize) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(ISpeechAssistantApi.Stub.DESCRIPTOR);
            texts.add(data.readString());
            ITtsListener listener = ITtsListener.Stub.asInterface(data.readStrongBinder());
            listener.onStart();
            listener.onStop();
            reply.writeNoException();
            return true;
        }
    }

    private final List<String> events = new ArrayList<>();
    private final Assistant assistant = new Assistant();
    private Application app;
    private SpeechAssistAidlConversation conversation;

    private final SpeechSpeakCallback speakCallback = new SpeechSpeakCallback() {
        @Override
        public void onSpeakStart() {
            events.add("start");
        }

        @Override
        public void onSpeakCompleted() {
            events.add("completed");
        }

        @Override
        public void onSpeakInterrupted(int reason) {
            events.add("interrupted " + reason);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(SpeechAssistAidlConversation.SPEECH_ASSIST_PACKAGE, "SpeakService"), assistant);
        conversation = SpeechAssistAidlConversation.getInstance();
        conversation.setCallback(new SpeechConnectionCallback() {
            @Override
            public void onServiceConnected() {
                events.add("connected");
            }

            @Override
            public void onServiceDisconnected() {
                events.add("disconnected");
            }
        });
    }

    @After
    public void tearDown() {
        conversation.release();
    }

    @Test
    public void speaksATextThroughTheBoundAssistant() {
        conversation.bind(app, 0);
        shadowOf(Looper.getMainLooper()).idle();

        conversation.playText("hello", speakCallback, 0);

        assertEquals(Arrays.asList("hello"), assistant.texts);
        assertEquals(Arrays.asList("connected", "start", "completed"), events);
    }

    @Test
    public void nothingIsSpokenBeforeTheAssistantConnects() {
        conversation.playText("early", speakCallback, 0);

        assertTrue(assistant.texts.isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void theAssistantIsReleasedWhenTheKeepTimeRunsOutAndKeptByANewPlayback() {
        conversation.bind(app, 1000);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        conversation.playText("again", speakCallback, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(conversation.bound);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(conversation.bound);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conversation.connection));
    }
}
