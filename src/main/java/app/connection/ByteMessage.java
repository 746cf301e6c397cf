/*
 * Message carrying a raw byte array; the inherited toString shows the array's Object text, not its
 * bytes.
 */
package app.connection;

public class ByteMessage extends Message2<byte[]> {

    public ByteMessage(byte businessType, byte messageType, long packetId, byte[] payload) {
        super(businessType, messageType, packetId, payload);
    }
}
