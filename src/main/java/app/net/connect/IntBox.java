/*
 * Holds one mutable int with plain, unsynchronized get and set.
 */
package app.net.connect;

public final class IntBox {
    public int value;

    public IntBox(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
