package push;

/**
 * What a pushed message shows and carries, whatever its model class.
 */
public interface PushMessage {

    String getKey();

    String getTitle();

    String getContent();

    String getLogoUrl();

    String getMessageGroup();

    void setChannel(String channel);

    byte[] getData();

    int getPushType();
}
