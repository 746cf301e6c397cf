/*
 * Holds four boolean flags for sending to Dcc and AI, in current and new variants; the
 * constructors and public fields set them, getters read all four, setters exist only for sendToDcc
 * and sendToAI, and toString prints all four.
 */
package app.config4;

public class BitMapConfig {

    /**
     * Public fields, so callers may also assign them directly; newSendToDcc and newSendToAI change
     * only that way or through the four-argument constructor.
     */
    public boolean sendToDcc;
    public boolean sendToAI;
    public boolean newSendToDcc;
    public boolean newSendToAI;
    //构造方法
    public BitMapConfig() {}
    /**
     * Arguments map positionally, so their order must match the field order above.
     */
    public BitMapConfig(boolean sendToDcc, boolean sendToAI,boolean newSendToDcc, boolean newSendToAI) {
        this.sendToDcc = sendToDcc;
        this.sendToAI = sendToAI;
        this.newSendToDcc = newSendToDcc;
        this.newSendToAI = newSendToAI;
    }

    //返回sendToDcc的值
    public boolean getSendToDcc() {
        return this.sendToDcc;
    }

    //返回sendToAI的值
    public boolean getSendToAI() {
        return this.sendToAI;
    }

    //返回newSendToDcc的值
    public boolean getNewSendToDcc() {
        return this.newSendToDcc;
    }

    //返回newSendToAI的值
    public boolean getNewSendToAI() {
        return this.newSendToAI;
    }


    //setter
    public void setSendToAI(boolean sendToAI) {
        this.sendToAI = sendToAI;
    }

    public void setSendToDcc(boolean sendToDcc) {
        this.sendToDcc = sendToDcc;
    }

    /**
     * The int argument is ignored, so all four flags keep their default false.
     */
    public BitMapConfig(int i) {}

    @Override
    public String toString() {
        return "BitMapConfig{" +
                "sendToDcc=" + sendToDcc +
                ", sendToAI=" + sendToAI +
                ", newSendToDcc=" + newSendToDcc +
                ", newSendToAI=" + newSendToAI +
                '}';
    }
}
