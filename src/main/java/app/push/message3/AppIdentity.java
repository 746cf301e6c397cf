/*
 * Holds one encoded string in a single-element array and hands it out through a shared instance
 * created lazily by a nested holder class.
 */
package app.push.message3;

public class AppIdentity {
    public final String[] encodedValues =   {"636f6d2e6374712e716d63686174"};

    public String getEncodedValue() {
        return encodedValues[0];
    }

    public AppIdentity() {
    }

    public static AppIdentity getInstance() {
        return AppIdentity.InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public static AppIdentity INSTANCE = new AppIdentity();
    }
}
