package download;

import app.download.callback.Callback2;
import app.download.result.Result2;

/**
 * Forwards results to InstantDownloadManager.onPauseCallback. A non-Result2 object throws
 * ClassCastException.
 */
public final class ItemCompleteCallback implements Callback2 {
    public ItemCompleteCallback() {
    }

    @Override
    public final void onCallback(Object obj) {
        InstantDownloadManager.onPauseCallback((Result2) obj);
    }

    public ItemCompleteCallback(int i) {
    }
}
