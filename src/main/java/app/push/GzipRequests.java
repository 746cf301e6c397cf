/*
 * Wraps an OkHttp request body so that its bytes are gzip-compressed as they are written, while
 * keeping the wrapped body's content type.
 */
package app.push;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequests {

    public static class GzipRequestBody extends RequestBody {

        private final RequestBody body;

        public GzipRequestBody(final RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // The compressed size is unknown until writing finishes, so -1 is reported and OkHttp
            // sends the body without a fixed length.
            return -1L;
        }

        @Override
        public void writeTo(final BufferedSink sink) throws IOException {
            // Closing the buffered gzip sink flushes the compressed data and writes the gzip
            // trailer.
            try (final BufferedSink gzipSink = Okio.buffer(new GzipSink(sink))) {
                body.writeTo(gzipSink);
            }
        }
    }

    public static RequestBody wrapGzip(final RequestBody body) {
        return new GzipRequestBody(body);
    }
}
