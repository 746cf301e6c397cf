/*
 * Holds the action names, extra keys and status codes that the switch-change receiver and the apps
 * it notifies use to exchange switch state.
 */
package com.heytap.mcs.liquid.switchnotify;

public class LiquidSwitchConstants {

  public final static String PROVIDER_AUTHORITY = "com.heytap.mcs.liquid.switcherprovider";

  public final static String KEY_SWITCH_STATUS_VALUE = "liquidSwitchStatusValue";

  public final static String KEY_LIQUID_PACKAGE_NAME = "liquid_package_name";

  public final static String KEY_LIQUID_SETTING_TYPE = "liquidSettingType";

  public final static String ACTION_APP_SWITCH_CHANGE = "com.heytap.mcs.liquid.app_switch_change";
  public final static String ACTION_THIRD_SWITCH_CHANGE = "com.heytap.mcs.liquid.third.switch_change_kk";

  /**
   * Fields of an annotation type are implicitly public static final, so these work as plain int
   * constants.
   */
  public @interface SwitchStatusConstants {
    //开关状态开启
    int STATUS_ENABLED = 1;
    //开关状态关闭
    int STATUS_DISABLED = -1;
  }

  public @interface SettingTypeConstants {
    int SETTING_TYPE_PRIMARY = 1;
    int SETTING_TYPE_SECONDARY = 2;
  }
}
