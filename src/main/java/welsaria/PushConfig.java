package welsaria;

import app.deviceid.DeviceInfoProvider;

/**
 * Push configuration; provides a default log priority.
 */
public interface PushConfig extends DeviceInfoProvider {

  boolean isEnabled();

  /**
   * Returns the default log priority. The log level is determined by mapping this priority.
   *
   * @return The default log priority.
   */
  default int getPriority() {
    // Logger2.resolveLevel maps this value to the minimum logging level; override it to change
    // that level.
    return 5;
  }

}
