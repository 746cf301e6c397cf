/*
 * Wraps a RequestBody so its bytes pass through UploadSink on the way out, while length and media
 * type come unchanged from the wrapped body. In UploadSink, each write is paced by SpeedManager
 * when upload is limited. Then, if the detector's w() returns true, the write's byte count goes to
 * the detector's u.
 */
package com.heytap.okhttp.extension.speed

import java.io.IOException
import okio.Okio

/**
 * 包装请求体，用于在写入数据时进行限速和上传速度检测。
 *
 * @param requestBody 原始的请求体，这里是[okhttp3.RequestBody]的实例。
 * @param speedManager 用于控制上传速度的管理类的实例。
 */
class SpeedRequestBody(
    private val requestBody: okhttp3.RequestBody,
    private val speedDetector: SpeedDetector,
    private val speedManager: SpeedManager
) : okhttp3.RequestBody() {

    /**
     * 包装给定的`okio.Sink`以进行速度限制和上传速度检测。
     *
     * @param sink 需要被包装的原始`okio.Sink`实例。
     * @return 包装后的`okio.Sink`实例，用于限制上传速度和检测上传速度。
     */
    fun wrapSink(sink: okio.Sink): okio.Sink {
        return UploadSink(sink, this)
    }

    /**
     * 返回包装前的原始请求体的内容长度。
     *
     * @return 原始请求体的内容长度，单位为字节。
     */
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    /**
     * 获取请求体的内容类型。
     *
     * @return 请求体的内容类型，可能为`null`。
     */
    override fun contentType(): okhttp3.MediaType? {
        return requestBody.contentType()
    }

    /**
     * 将请求体内容写入到提供的缓冲区中。
     */
    override fun writeTo(bufferedSink: okio.BufferedSink) {
        // Buffering lets the wrapped body's many small writes reach UploadSink in larger chunks.
        // The flush below pushes out the last partial chunk, which would otherwise stay in this
        // local buffer.
        val sink = Okio.buffer(UploadSink(bufferedSink, this))
        requestBody.writeTo(sink)
        sink.flush()
    }

    // 私有内部类，用于在写入过程中进行上传限速和上传速度检测
    private class UploadSink(
        sink: okio.Sink,
        private val speedRequestBody: SpeedRequestBody
    ) : okio.ForwardingSink(sink) {

        @Throws(IOException::class)
        override fun write(source: okio.Buffer, byteCount: Long) {
            if (!this.speedRequestBody.speedManager.isUploadLimited()) {
                super.write(source, byteCount) // 不需要限速时，直接写入数据
            } else {
                // Order matters: first wait out time owed by earlier chunks, then write, then
                // charge this chunk, with the detector's e passed as the measured speed.
                speedRequestBody.speedManager.waitUpload() // 等待直到可以上传
                super.write(source, byteCount) // 写入数据
                speedRequestBody.speedManager.throttleUpload(speedRequestBody.speedDetector.e, byteCount)
            }
            if (speedRequestBody.speedDetector.w()) {
                speedRequestBody.speedDetector.u(byteCount)
            }
        }
    }
}
