/*
 * Process-wide holder of a client id and a device id, reached through the InstanceHolder
 * singleton. initOnce fills both fields on its first call only. The setters change the fields at
 * any time, whatever the initialized flag says.
 */
package app.openid;

import app.log.McsLog;

public class OpenIdInfo {

  public static final String TAG = "a";
  public String clientId;
  public String deviceId;

  public volatile boolean initialized = false;

  public OpenIdInfo() {
  }

  public static OpenIdInfo getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void display() {
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG, "displayBizDeviceContext() :" + toString());
    }
  }

  public String getClientId() {
    return clientId;
  }

  public String getDeviceId() {
    return deviceId;
  }

  /**
   * Synchronized so two concurrent first callers cannot interleave. After any call, initialized is
   * true, and later calls leave the ids unchanged even if the first call passed nulls.
   */
  public synchronized void initOnce(String clientID, String deviceID) {
    if (!initialized) {
      this.deviceId = deviceID;
      this.clientId = clientID;
    }
    initialized = true;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void setClientId(String clientID) {
    clientId = clientID;
  }

  public void setDeviceId(String deviceID) {
    deviceId = deviceID;
  }

  public String toString() {
    return "sClientID :" + clientId + "deviceID:" + deviceId;
  }

  public static class InstanceHolder {

    public static final OpenIdInfo INSTANCE = new OpenIdInfo();


  }
}
