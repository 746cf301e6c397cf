/*
 * Sends a GET request and reports its status and Content-Length, e.g. "status:200
 * content-length:1256". A failure is reported as the exception's message, which may be null.
 */
package net.alletec;

import java.net.HttpURLConnection;
import java.util.List;

public class HttpStatusProbe extends HttpProbe<String> {
    @Override
    public String getProbeName() {
        return "HTTP";
    }

    @Override
    public String readResponse(HttpURLConnection conn) throws Exception {
        // This must be set before getResponseCode, which makes the connection.
        conn.setRequestMethod("GET");
        int responseCode = conn.getResponseCode();
        List<String> contentLength = conn.getHeaderFields().get("content-length");
        // A missing or empty header is reported as "0".
        String contentLengthValue = "0";
        if ((contentLength != null) && !contentLength.isEmpty()) {
            contentLengthValue = contentLength.get(0);
        }
        return "status:" + responseCode +
                " content-length:" + contentLengthValue;
    }

    @Override
    public String onError(Throwable ex) {
        return ex.getMessage();
    }
}
