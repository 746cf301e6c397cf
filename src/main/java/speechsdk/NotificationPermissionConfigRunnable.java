package speechsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.speechassist.playspeaksdk.SpeechAssistAidlConversation;

/**
 * Keeps the speech assistant bound for a while after each bind or playback: when the time runs out
 * without a new one, the conversation unbinds. release() drops the pending unbind.
 */
public class NotificationPermissionConfigRunnable implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class Holder {
        public static final NotificationPermissionConfigRunnable INSTANCE = new NotificationPermissionConfigRunnable();
    }

    public void bind(Context context, long keepTime) {
        handler.removeCallbacks(this);
        if (keepTime > 0) {
            handler.postDelayed(this, keepTime);
        }
    }

    public void release() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        SpeechAssistAidlConversation.getInstance().unbind();
    }
}
