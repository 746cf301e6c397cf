package app.params;

import app.data.ParamKeys;

import java.util.Map;

/**
 * A provider result: its code, message, payload and payload digest.
 */
public class AltSignatureMapReader extends ParamBase {

    public AltSignatureMapReader(Map map, int flag) {
        super(map);
    }

    public AltSignatureMapReader setCode(int code) {
        set(ParamKeys.CODE, code);
        return this;
    }

    /** Cursor rows hold integers as longs; a missing code gives -1. */
    public int getCode() {
        return (int) getLong(ParamKeys.CODE, -1);
    }

    public AltSignatureMapReader setMessage(String message) {
        set(ParamKeys.MESSAGE, message);
        return this;
    }

    public int readInt() {
        return getCode();
    }

    public byte[] readBytes() {
        Object value = params.get(ParamKeys.BYD);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public String getSignatureMd5() {
        return getString(ParamKeys.BYD_MD5);
    }
}
