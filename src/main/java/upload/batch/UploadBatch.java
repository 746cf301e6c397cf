/*
 * Describes one upload unit: the app it belongs to, its items and a count.
 */
package upload.batch;

import java.util.List;

public interface UploadBatch {
    String getAppId();

    List<UploadItem> getItems();

    int getCount();
}
