/*
 * Sends a statistics upload as a gzip-compressed form POST through the shared OkHttp client from
 * HttpClientManager, and returns the server's JSON reply as a string, or null on any failure. The
 * target URL comes from URLProvider for the given command path. HttpDnsManager is used along the
 * way: it supplies a Host header for non-default hosts, and it is notified when the URL is empty
 * or the network fails. A separate helper copies a response body into a byte array.
 */
package com.heytap.mcs.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import httpclient.HttpClientManager;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.httpdns.host.HostHelper;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.provider.URLProvider;
import com.heytap.mcs.statistics.util.GzipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name HttpCreateHelper
 * @brief 创建Http请求类
 */
public class HttpCreateHelper {
    /**
     * 缓冲区大小
     */
    private static final int IO_BUFFER_SIZE = 1024;

    /**
     * execute http post by ok
     */
    public static String executeHttpPostByOk(Context context, String commandPath, Map<String, String> params) {
        Logger.d("MCS-statistics", "executeHttpPostByOk Upload start.");
        String url = URLProvider.getHostUrl(context, commandPath);

        // Empty or null params return null before any request is built, even though the URL has
        // already been looked up.
        if ((params == null) || (params.size() == 0)) {
            return null;
        }
        // An empty URL calls HttpDnsManager.fetchNewIpListFromServer and gives up; this call does
        // not retry.
        if (TextUtils.isEmpty(url)) {
            Logger.d("MCS-statistics", "executeHttpPostByOk, url is empty ,fetchNewIpListFromServer!");
            HttpDnsManager.fetchNewIpListFromServer();
            return null;
        }

        String str = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }

            Request.Builder request = new Request.Builder();

            // When the URL does not contain the default host, the Host header carries
            // HttpDnsManager.getHostHeader() instead.
            if (!TextUtils.isEmpty(url) && !url.contains(HostHelper.getDefaultHost())) {
                Logger.d("MCS-statistics", "executeHttpPostByOk addHeader [Host," + HttpDnsManager.getHostHeader() + "] for url :" + url);
                request.addHeader("Host", HttpDnsManager.getHostHeader());
            }

            request.url(url).post(builder.build());

            Request request1 = request.build();
            // The request is rebuilt with the same method, the form body swapped for its gzip form
            // and Content-Encoding set; request1 stays uncompressed and is only used for logging.
            Request request2 = request1.newBuilder().addHeader("Content-Encoding", "gzip")
                    .method(request1.method(),
                            GzipUtil.gzip(request1.body())).build();

            Call call = HttpClientManager.getInstance().newCall(request2);
            okhttp3.Response response = call.execute();
            Logger.i("MCS-statistics", "executeHttpPostByOk Upload request is " + request1);
            if (response == null) {
                return null;
            }
            // Any status other than 200 closes the body, cancels the call and yields null.
            if (response.code() != 200) {
                if (response.body() != null) {
                    response.body().close();
                    call.cancel();
                }
                return null;
            }
            Logger.i("MCS-statistics", "executeHttpPostByOk Upload response is " + response);

            str = response.body().string();
            response.body().close();

            Logger.i("MCS-statistics", "executeHttpPostByOk Upload response is " + str);
            // Parsing and re-serializing checks that the reply is JSON; a non-JSON reply throws
            // JSONException and is treated like a network failure.
            JSONObject resp = new JSONObject(str);
            return resp.toString();
        } catch (IllegalStateException e) {
            Logger.e("MCS-statistics", e);
        } catch (IOException | JSONException e) {
            HttpDnsManager.onNetworkFailure();
            Logger.e("MCS-statistics", e);
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }

        // Reached only after a caught exception, because every other path returns earlier.
        Logger.d("MCS-statistics", "executeHttpPostByOk Upload finish.");
        return null;
    }

    /**
     * Reads the whole body into memory in 1024-byte chunks; for example, a 2500-byte body arrives
     * as reads of 1024, 1024 and 452. A null response or a read error returns null.
     */
    public static byte[] getResponseBody(okhttp3.Response resp) {
        if (resp == null) {
            return null;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            outputStream = new ByteArrayOutputStream();
            inputStream = resp.body().byteStream();

            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
                outputStream.flush();
            }
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
            return null;
        } finally {
            // Errors while closing are logged but do not change the result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Logger.e("MCS-statistics", e);
            }
        }
        // After a successful read outputStream is always set, so this returns the collected bytes.
        return outputStream != null ? outputStream.toByteArray() : null;
    }
}
