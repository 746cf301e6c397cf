/*
 * Contract for scheduling a batch upload and reporting back through a listener that receives the
 * result list.
 */
package upload.batch;

import android.content.Context;

import java.util.List;

public interface UploadScheduler {

    interface UploadListener<T extends UploadItem> {
        void onResult(List<T> list);

        /**
         * Progress and timeout default to no-ops, so a listener need only implement onResult.
         */
        default void onProgress(int progres) {

        }

        default void onTimeout() {
        }
    }

    void schedule(Context context, UploadBatch uploadBatch, UploadListener uploadListener);
}
