package httpclient;

import android.text.TextUtils;

import java.util.Map;

import app.log3.Logger2;
import app.result.ApiResult;
import taldalor.api.TaldalorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts parameters as a form to a path of the push API server (the short connection's address)
 * through TaldalorHelper.getResult, with up to retryTimes attempts, and reads its answer's code,
 * message and data; event names the request in the log.
 */
public final class HttpClient {
    private static final String TAG = "HttpClient";

    private HttpClient() {
    }

    public static ApiResult post(String path, Map<String, String> params, int retryTimes, boolean isGzip, String event) {
        ApiResult result = new ApiResult();
        String answer = TaldalorHelper.getResult(path, params, retryTimes, isGzip, event, false);
        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONObject json = new JSONObject(answer);
                result.setCode(json.optInt("code", -1));
                result.setMessage(json.optString("message"));
                result.setData(json.optJSONObject("data"));
            } catch (JSONException e) {
                result.setMessage(answer);
            }
        }
        Logger2.debugWithTag(TAG, "post " + path + " [" + event + "]: " + result);
        return result;
    }
}
