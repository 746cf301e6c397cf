/*
 * Receives either a device id through onDeviceId or a failure signal through onError.
 */
package device.id;

public interface DeviceIdCallback {

    void onDeviceId(String deviceId);

    void onError();

}
