/*
 * Sends statistics events for app registration and device-state failures through AgentManager,
 * each with a map of string properties. The static string fields hold property keys and event
 * names. Registration events use event id "10002", while device-state failures are sent under
 * "10003".
 */
package app.register;

import app.context.AppContextHolder;
import com.heytap.mcs.biz.statistics.agent.AgentManager;

import java.util.HashMap;

public class RegisterTrack {
    public static final String changeDeviceStateFailEvent = "change_device_state_fail";
    public static String deviceId = "device_id";
    public static String enabled = "enabled";
    public static final String eventId = "10002";
    public static String errorMsg = "error_msg";
    public static String errorType = "error_type";
    public static String packageName = "package_name";
    public static String registerId = "register_id";
    public static final String registerSuccessEvent = "app_register_success";
    public static final String antiRegisterFailEvent = "app_anti_register_fail";
    public static final String antiRegisterSuccessEvent = "app_anti_register_success";
    public static final String registerFailEvent = "app_register_fail";

    /**
     * The enabled flag is sent as "1" for true and "0" for false because every property value is a
     * string.
     */
    public static void trackDeviceStateFail(String currentDeviceId, String codeMsg, boolean isEnabled) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(errorMsg, codeMsg);
        properties.put(deviceId, currentDeviceId);
        properties.put(enabled, isEnabled ? "1" : "0");
        AgentManager.getInstance().track(AppContextHolder.getContext(), "10003", changeDeviceStateFailEvent, properties);
    }

    /**
     * isRegister picks between the register and anti-register failure event names; both carry the
     * same package and error type properties.
     */
    public static void trackRegisterFail(String appPackageName, String errorTypeCode, boolean isRegister) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(packageName, appPackageName);
        properties.put(errorType, errorTypeCode);
        String event = isRegister ? registerFailEvent : antiRegisterFailEvent;
        AgentManager.getInstance().track(AppContextHolder.getContext(), eventId, event, properties);
    }

    /**
     * register_id is attached only for a successful register; an anti-register success carries
     * just the package name.
     */
    public static void trackRegisterSuccess(String appPackageName, String appRegisterId, boolean isRegister) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(packageName, appPackageName);
        if (isRegister) {
            properties.put(registerId, appRegisterId);
        }
        String event = isRegister ? registerSuccessEvent : antiRegisterSuccessEvent;
        AgentManager.getInstance().track(AppContextHolder.getContext(), eventId, event, properties);
    }
}
