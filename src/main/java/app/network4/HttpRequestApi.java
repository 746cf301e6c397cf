/*
 * Sends JSON POST requests to the identity host with retries, and merges concurrent asynchronous
 * requests that share a key, so one network call answers every callback registered under that key.
 * enqueueRequest registers a callback in RequestCallbackCache, and only the first caller for a key
 * submits dispatchRequest to the executor. dispatchRequest runs the blocking sendRequest, then
 * takes and clears that key's callbacks and passes the same ApiResult to each. Every read and
 * change of the cache happens while holding the RequestCallbackCache class lock.
 */
package app.network4;

import android.text.TextUtils;

import app.config3.ServerHosts;
import app.log3.Logger2;
import app.network.OkHttpEngine;
import app.push.GzipRequests.GzipRequestBody;
import app.result.ApiResult;
import app.thread.AppExecutor;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestApi {
    public static final String TAG = "HttpRequestApi";
    /**
     * Read once when the class loads; every request URL is BASE_URL followed by the path.
     */
    public static final String BASE_URL = ServerHosts.identityHost();

    static {
        Logger2.fatalWithTag(TAG, "BASE_REGISTER_API_URL is : " + BASE_URL);
    }

    /**
     * The delay grows with the attempt index: attempt 0 waits nothing, attempt 1 waits 3000 ms and
     * attempt 2 waits 6000 ms, so maxRetry 3 spends 9000 ms sleeping in total.
     */
    public static final long RETRY_DELAY_MS = 3 * 1000;

    /**
     * Blocks the calling thread and returns the outcome of the last attempt. The codes 200 to 207
     * are set locally rather than by the server, and each new attempt can overwrite the previous
     * one. If maxRetry is 0 or less, no attempt is made and the result has none of its setters
     * called.
     */
    public static ApiResult sendRequest(String path, Map<String, Object> data,
                                        Map<String, String> header, int maxRetry, boolean isGzip) {
        ApiResult result = new ApiResult();
        // Only a null map is rejected here; an empty map is still serialized and sent.
        if (data == null) {
            result.setCode(207);
            result.setMessage("params is empty");
            return result;
        }
        Logger2.verboseWithTag(TAG, "Request path:" + path + ", params:" + data + ", url: " + BASE_URL + path);
        for (int i = 0; i < maxRetry; i++) {
            long delayTime = i * RETRY_DELAY_MS;
            try {
                // sleep and then retry
                if (delayTime > 0) {
                    Thread.sleep(delayTime);
                }
                // The body and request are rebuilt from scratch on every attempt.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        new Gson().toJson(data));
                Request.Builder httpRequestBuilder = new Request.Builder().url(BASE_URL + path);
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    // Header entries with an empty key or an empty value are skipped rather than
                    // sent.
                    if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        httpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Request httpRequest = httpRequestBuilder.post(body).build();
            if (isGzip) {
                // Rebuilds the request with the gzip Content-Encoding header and the original body
                // wrapped in GzipRequestBody, keeping the POST method.
                httpRequest = httpRequest.newBuilder().addHeader("Content-Encoding", "gzip").method(httpRequest.method(), new GzipRequestBody(httpRequest.body())).build();
            }
                Call call = OkHttpEngine.OkHttpEngineHolder.obtain().newCall(httpRequest);
                Response httpResponse = call.execute();
                // The HTTP status is stored first, so it stays as the code when no later step
                // replaces it.
                result.setCode(httpResponse.code());
                String responseJson = "";
                if (httpResponse.body() != null) {
                    responseJson = httpResponse.body().string();
                }
                Logger2.debugWithTag(TAG, "Response code: " + httpResponse.code() + ", json: " + responseJson);
                if (httpResponse.isSuccessful()) {
                    if (!TextUtils.isEmpty(responseJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseJson);
                            // On success, the server's JSON "code" replaces the HTTP status, and
                            // -1 is used when that field is absent. For example, HTTP 200 with
                            // {"code":0} gives code 0.
                            result.setCode(jsonObject.optInt("code", -1));
                            result.setMessage(jsonObject.optString("message"));
                            result.setData(jsonObject.optJSONObject("data"));
                            call.cancel();
                            // only a parsed response ends the retries
                            return result;
                        } catch (JSONException e) {
                            // A 2xx response whose body is not JSON keeps the raw body as the
                            // message, and the loop makes another attempt.
                            result.setCode(203);
                            result.setMessage(responseJson);
                            Logger2.errorWithTagPlain(TAG, "getResult e:" + e);
                        } catch (Exception e) {
                            result.setCode(204);
                            result.setMessage(responseJson);
                            Logger2.errorWithTagPlain(TAG, "getResult e:" + e);
                        } finally {
                            httpResponse.body().close();
                        }
                    } else {
                        // An empty 2xx body is also not final and leads to another attempt.
                        result.setCode(205);
                        result.setMessage("Response empty json");
                        httpResponse.body().close();
                    }
                } else {
                    // not successful
                    if (httpResponse.body() != null) {
                        httpResponse.body().close();
                    }
                    // A non-2xx response keeps the HTTP status (for example 500) as the code, and
                    // the loop continues until attempts run out.
                    if (i == maxRetry - 1) {
                        // last retry failed
                        call.cancel();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during the sleep is recorded as 201, and no further attempt is made.
                result.setCode(201);
                result.setMessage("interrupted exception");
                Logger2.errorWithTagPlain(TAG, "getResult e:" + e);
                // Restores the interrupt flag so code further up the stack still sees the
                // interrupt.
                Thread.currentThread().interrupt();
                break;
            } catch (IOException e) {
                // An IOException from execute or from reading the body does not stop the loop; the
                // next attempt still runs.
                result.setCode(202);
                result.setMessage("io exception");
                Logger2.errorWithTagPlain(TAG, "getResult e:" + e);
            } catch (Exception e) {
                result.setCode(200);
                result.setMessage("unknown exception");
                Logger2.errorWithTagPlain(TAG, "getResult e:" + e);
            } finally {
                Logger2.debugWithTag(TAG, "getResult result[" + i + "]: " + result);
            }
        }
        return result;
    }

    /**
     * Sends an uncompressed request with the caller's retry count.
     */
    public static void postAsync(String path, Map<String, Object> data,
                                 Map<String, String> header, int maxRetry, String key, ResponseCallback callback) {
        enqueueRequest(path, data, header, maxRetry, false, key, callback);
    }

    /**
     * Reading and adding under one lock means two callers with the same key cannot both see no
     * list and both dispatch. A later caller's path, data and headers are ignored, and it receives
     * the result of the request already in flight.
     */
    public static void enqueueRequest(String path, Map<String, Object> data,
                                      Map<String, String> header, int maxRetry, boolean isGzip, String key, ResponseCallback callback) {
        synchronized (RequestCallbackCache.class) {
            List<ResponseCallback> list = RequestCallbackCache.getCallbacks(key);
            RequestCallbackCache.addCallback(key, callback);
            if (list != null) {
                // 如果存在，说明已经有请求在执行，无需执行当前请求，当然，callback已经被缓存了
                return;
            }
        }
        AppExecutor.getInstance().execute(
                () -> dispatchRequest(path, data, header, maxRetry, isGzip, key));
    }


    /**
     * Makes a single attempt, so no retry delay ever applies.
     */
    public static void postAsyncOnce(String path, Map<String, Object> data,
                                     Map<String, String> header, String key, ResponseCallback callback) {
        enqueueRequest(path, data, header, 1, false, key, callback);
    }

    /**
     * Reading and removing the callbacks in one locked step means a caller that enqueues
     * afterwards starts a new request instead of joining one that has finished. The callbacks run
     * outside the lock, on the executor thread.
     */
    public static void dispatchRequest(String path, Map data, Map header, int maxRetry, boolean isGzip, String key) {
        ApiResult result = sendRequest(path, data, header, maxRetry, isGzip);
        List<ResponseCallback> list;
        synchronized (RequestCallbackCache.class) {
            list = RequestCallbackCache.getCallbacks(key);
            RequestCallbackCache.removeCallbacks(key);
        }
        if (list != null) {
            for (ResponseCallback responseCallback : list) {
                responseCallback.onResponse(result);
            }
        }
    }

}
