package app.params;

import app.data.ParamKeys;

import java.util.Map;

/**
 * Reads the signature digest kept under "md5".
 */
public class SignatureMapReader extends ParamBase {

    public SignatureMapReader(Map map, int flag) {
        super(map);
    }

    public String getSignatureMd5() {
        return getString(ParamKeys.MD5);
    }
}
