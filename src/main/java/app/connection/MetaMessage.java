/*
 * Byte-array message with a mutable label and retry counter, which the constructor leaves at null
 * and zero.
 */
package app.connection;

public class MetaMessage extends Message2<byte[]> {
    public String label;
    public int retryCount;

    public MetaMessage(byte businessType, byte messageType, long packetId, byte[] payload) {
        super(businessType, messageType, packetId, payload);
    }
}
