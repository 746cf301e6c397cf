package app.data;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads an "oaps://host/path?k=v" uri back into a request map, the reverse of DefaultLauncher.toUri.
 */
public class ParamParser {

    public static Map<String, Object> parse(String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        new OapsParams(params, 0).setScheme(uri.getScheme()).setHost(uri.getHost()).setPath(uri.getPath());
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        return params;
    }
}
