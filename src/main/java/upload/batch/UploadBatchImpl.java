/*
 * Immutable holder for an upload batch; the list is stored by reference, and the count is kept as
 * given rather than computed from the list.
 */
package upload.batch;

import java.util.List;

public class UploadBatchImpl implements UploadBatch {
    public final String appId;
    public final int count;
    public final List<UploadItem> items;

    public UploadBatchImpl(List<UploadItem> items, int count, String appId) {
        this.items = items;
        this.count = count;
        this.appId = appId;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public List<UploadItem> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return this.count;
    }
}
