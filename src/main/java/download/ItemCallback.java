package download;

import app.download.callback.Callback2;
import app.download.result.Result2;

/**
 * Forwards results to InstantDownloadManager.onStartResult. Anything other than Result2 throws
 * ClassCastException.
 */
public final class ItemCallback implements Callback2 {
    public ItemCallback() {
    }

    @Override
    public final void onResult(Object result) {
        InstantDownloadManager.onStartResult((Result2) result);
    }

    public ItemCallback(int i) {
    }
}
