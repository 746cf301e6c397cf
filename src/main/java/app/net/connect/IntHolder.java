/*
 * Holds one mutable int with plain, unsynchronized get and set.
 */
package app.net.connect;

public final class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
