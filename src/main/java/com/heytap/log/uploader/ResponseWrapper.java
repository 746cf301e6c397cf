/*
 * The status code and body text the log server returned, built by UploadManager only for
 * successful responses, with an empty body when there is none.
 */
package com.heytap.log.uploader;

/**
 * The answer of the log server to an upload.
 */
public class ResponseWrapper {
    private final int code;
    private final String body;

    public ResponseWrapper(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ResponseWrapper{code=" + code + ", body=" + body + '}';
    }
}
