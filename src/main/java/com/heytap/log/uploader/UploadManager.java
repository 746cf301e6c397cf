/*
 * Posts a packed log in one blocking OkHttp call on the caller's thread, with the upload details
 * sent as headers. Every path ends with exactly one listener call before upload returns: failure
 * when no URL is set, on a non-2xx status or on an I/O error, and success otherwise. The class has
 * no instances.
 */
package com.heytap.log.uploader;

import com.heytap.env.TestEnv;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a packed log to the log server that TestEnv.hlogUploadUrl() names.
 */
public class UploadManager {

    /** What an upload asked for, handed back when it fails. */
    public static class ReportBody {
        /**
         * Only the failure callback receives this; the same values go to the server as headers.
         */
        public final String business;
        public final String featureId;
        public final long startTime;
        public final long endTime;
        public final String useage;

        public ReportBody(String business, String featureId, long startTime, long endTime, String useage) {
            this.business = business;
            this.featureId = featureId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.useage = useage;
        }
    }

    public interface ReportUploaderListener {
        void onReporterSuccess(ResponseWrapper responseWrapper);

        void onReporterFailed(String message, ReportBody reportBody);
    }

    private static final MediaType ZIP = MediaType.parse("application/zip");

    private UploadManager() {
    }

    /**
     * Posts the zip; the listener hears the server's answer, or why nothing was sent.
     */
    public static void upload(File zip, ReportBody body, String mdpName, ReportUploaderListener listener) {
        // Empty when the system property is unset; the upload then fails without touching the
        // network.
        String url = TestEnv.hlogUploadUrl();
        if (url.isEmpty()) {
            listener.onReporterFailed("no log upload url", body);
            return;
        }
        // String.valueOf turns a null value into the text "null", because OkHttp rejects null
        // header values.
        Request request = new Request.Builder().url(url)
                .header("business", String.valueOf(body.business))
                .header("featureId", String.valueOf(body.featureId))
                .header("mdpName", String.valueOf(mdpName))
                .header("useage", String.valueOf(body.useage))
                .header("startTime", String.valueOf(body.startTime))
                .header("endTime", String.valueOf(body.endTime))
                .post(RequestBody.create(ZIP, zip))
                .build();
        // Blocks until the response arrives; try-with-resources closes the response, and a new
        // client is made for each upload.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            // isSuccessful means a 2xx code; any other code is reported as a failure with its
            // body.
            if (response.isSuccessful()) {
                listener.onReporterSuccess(new ResponseWrapper(response.code(), text));
            } else {
                listener.onReporterFailed("http " + response.code() + ": " + text, body);
            }
        } catch (IOException e) {
            // An exception with no message is reported as "null".
            listener.onReporterFailed(String.valueOf(e.getMessage()), body);
        }
    }
}
