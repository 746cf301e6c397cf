// Stand-in for the app store's OAPS SDK request parameters (outside code): reads and writes a
// download request's values in the request map that the SDK hands to the store, under the keys of
// ParamKeys where it names one. Called members only, under the short names its callers use.
package d4;

import java.util.Map;

import app.data.ParamKeys;

public class ParamReader {
    private final Map<String, Object> params;

    public ParamReader(Map<String, Object> params) {
        this.params = params;
    }

    private String string(String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private int integer(String key) {
        Object value = params.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    // The package to download.
    public void Y0(String pkg) { params.put(ParamKeys.PKG, pkg); }
    public String z0() { return string(ParamKeys.PKG); }

    public void Z(String secret) { params.put(ParamKeys.SECRET, secret); }
    public String v0() { return string(ParamKeys.SECRET); }

    public void b0(String channel) { params.put("channel", channel); }
    public String u0() { return string("channel"); }

    public void T0(String userId) { params.put("userId", userId); }

    public void u1(String token) { params.put(ParamKeys.TOKEN, token); }
    public String q1() { return string(ParamKeys.TOKEN); }

    public void k1(String sign) { params.put("sign", sign); }
    public String L() { return string("sign"); }

    // The request type: 1 a download, 7 a background download, 4 a query.
    public void t1(int type) { params.put(ParamKeys.TYPE, type); }
    public int p1() { return integer(ParamKeys.TYPE); }

    public void O0(int sourceType) { params.put("sourceType", sourceType); }

    public void P0(String extra) { params.put("extra", extra); }
    public String L0() { return string("extra"); }

    public void N0(String traceId) { params.put(ParamKeys.TRACE_ID, traceId); }
    public String J() { return string(ParamKeys.TRACE_ID); }

    public void j1(String name) { params.put(ParamKeys.NAME, name); }

    public void U0(String ext) { params.put("ext", ext); }

    public void f1(int flag) { params.put("flag", flag); }

    public void l1(String note) { params.put("note", note); }

    public String K0() { return string(ParamKeys.URL); }
}
