/*
 * Carries a device registration reply: a numeric code, a message, and a nested RegisterInfo
 * holding a token. Each of the three fields starts null or 0 until its setter runs.
 */
package com.heytap.mcs.model.httpresult;

public class HttpDeviceRegisterResult implements IHttpResult {

    private int code;
    private String message;

    private RegisterInfo registerInfo;

    public RegisterInfo getRegisterInfo() {
        return registerInfo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setRegisterInfo(RegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static nested type, so it can be created without an enclosing HttpDeviceRegisterResult. It
     * holds only the token string.
     */
    public static class RegisterInfo {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
