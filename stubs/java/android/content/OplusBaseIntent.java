// Stand-in for the device ROM's android.content.OplusBaseIntent, the ROM's base of Intent that
// carries its own flags.
package android.content;

public class OplusBaseIntent {
    private int oplusFlags;

    public void addOplusFlags(int flags) {
        oplusFlags |= flags;
    }
}
