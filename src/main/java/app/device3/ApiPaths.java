/*
 * Holds the server paths used to register and to update a device ID.
 */
package app.device3;

public class ApiPaths {
    public static final String REGISTER_PATH = "/api/push/device/register/v2"; // deviceID 注册
    public static final String UPDATE_PATH = "/api/push/device/update/v2"; // deviceID 更新

}
