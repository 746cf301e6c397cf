/*
 * Calls NotificationChannel methods that are looked up by name at run time. Each call works only
 * when the platform class exposes a public method with exactly that name and parameter type. The
 * getters answer false or 0 on any exception, and the setters then do nothing.
 */
package app.notifications2;

import android.app.NotificationChannel;

// Accesses hidden NotificationChannel methods through reflection; failures fall back to defaults.
public class NotificationChannelReflection {
    public static final int UNSET_VALUE = -1;
    public static final int DEFAULT_LOCK_FLAG = 4;
    
    public NotificationChannelReflection() {
        super();
    }
    
    public static boolean isForegroundServiceShown(NotificationChannel channel) {
        try {
            // A null parameter-type array selects the no-argument overload. If the invoked method
            // returned null, unboxing would throw inside the try block, so the result would be
            // false.
            return (Boolean) NotificationChannel.class.getMethod("isFgServiceShown", null).invoke(channel, null);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static void setForegroundServiceShown(NotificationChannel channel, boolean value) {
        try {
            Class[] parameterTypes = {boolean.class};
            // The lookup uses the primitive boolean.class, so it matches a boolean parameter
            // rather than a Boolean one; the value is boxed only to pass it to invoke.
            NotificationChannel.class.getMethod("setFgServiceShown", parameterTypes).invoke(channel, value);
        } catch (Exception e) {}
    }
    
    public static int getLockedFields(NotificationChannel channel) {
        try {
            return (Integer) NotificationChannel.class.getMethod("getUserLockedFields", null).invoke(channel, null);
        } catch (Exception e) {
            // On failure, 0 is returned, the same as a channel with no locked fields.
            return 0;
        }
    }
    
    public static void applyLockedFields(NotificationChannel channel, int fields) {
        try {
            Class[] parameterTypes = {int.class};
            // The fields value is passed through unchanged, and lookup matches only a primitive
            // int parameter.
            NotificationChannel.class.getMethod("lockFields", parameterTypes).invoke(channel, fields);
        } catch (Exception e) {}
    }
    
    public static void clearLockedFields(NotificationChannel channel, int fields) {
        try {
            Class[] parameterTypes = {int.class};
            // Mirrors applyLockedFields, calling the unlocking method with the same int argument.
            NotificationChannel.class.getMethod("unlockFields", parameterTypes).invoke(channel, fields);
        } catch (Exception e) {}
    }
}
