/*
 * Lets InstantDownloadManager receive Callback2 results; the int-taking constructor ignores its
 * argument, so both constructors build identical stateless objects.
 */
package download;

import app.download.callback.Callback2;
import app.download.result.Result2;

/**
 * Forwards results to InstantDownloadManager.onPauseResult. A non-Result2 object throws
 * ClassCastException.
 */
public final class ItemCompleteCallback implements Callback2 {
    public ItemCompleteCallback() {
    }

    @Override
    public final void onResult(Object result) {
        InstantDownloadManager.onPauseResult((Result2) result);
    }

    public ItemCompleteCallback(int i) {
    }
}
