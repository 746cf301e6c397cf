package push;

import upload.batch.UploadItem;

/**
 * What a pushed message shows and carries, whatever its model class.
 */
public interface PushMessage extends UploadItem {

    String getKey();

    String getTitle();

    String getContent();

    String getLogoUrl();

    String getMessageGroup();

    void setChannel(String channel);

    byte[] getData();

    int getPushType();
}
