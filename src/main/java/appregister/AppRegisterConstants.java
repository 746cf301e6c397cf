/*
 * Holds the two registration table names and the text values "0" and "1" of an off/on switch.
 */
package appregister;

public class AppRegisterConstants {

    public static final String TABLE_APP_REGISTER = "app_register";
    public static final String TABLE_APP_REGISTER_UPDATE = "app_register_update";

    public interface SwitchState {
        String STATE_OFF = "0";
        String STATE_ON = "1";
    }
}
