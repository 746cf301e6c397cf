/*
 * Wraps a ResponseBody so reads go through DownloadSource, which paces them with SpeedManager when
 * download is limited. After each read, if the detector's w() returns true, a count other than -1
 * is passed to the detector's t. Length and media type come straight from the wrapped body.
 */
package com.heytap.okhttp.extension.speed

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Okio

/**
 * SpeedResponseBody 是一个自定义的 ResponseBody 实现，用于监控网络响应的下载速度。
 *
 * @param responseBody 原始的ResponseBody，提供实际的数据内容。
 */
class SpeedResponseBody(
    private val responseBody: ResponseBody,
    private val speedDetector: SpeedDetector,
    private val speedManager: SpeedManager
) : ResponseBody() {
    
    // 缓存包装后的BufferedSource
    private var bufferedSource: okio.BufferedSource? = null

    /**
     * 返回实际的数据内容的长度（以字节为单位）。
     *
     * @return 数据内容的长度。
     */
    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    /**
     * 获取数据内容的 MediaType（媒体类型）。
     *
     * @return 数据内容的 MediaType。
     */
    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    /**
     * 返回一个BufferedSource，用于读取数据。此方法在需要访问数据内容时会被调用。
     *
     * @return BufferedSource，用于读取数据。
     */
    override fun source(): okio.BufferedSource {
        // Built once and cached, so repeated source() calls share one buffer and one read position
        // instead of wrapping the underlying source again.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(responseBody.source().wrapSource())
        }
        return bufferedSource!!
    }

    fun okio.Source.wrapSource(): okio.Source = DownloadSource(this, this@SpeedResponseBody)

    /**
     * DownloadSource 是一个自定义的 ForwardingSource 实现，用于监控网络响应的下载速度。
     *
     * @param source 原始的 Source，提供实际的数据内容。
     */
    private class DownloadSource(
        source: okio.Source,
        private val speedResponseBody: SpeedResponseBody
    ) : okio.ForwardingSource(source) {

        override fun read(sink: okio.Buffer, byteCount: Long): Long {
            val bytesRead = if (!this.speedResponseBody.speedManager.isDownloadLimited()) {
               super.read(sink, byteCount)  // 读取数据到sink缓冲区，并返回读取的字节数
            } else {
                // 在读取数据之前等待直到可以下载
                speedResponseBody.speedManager.waitDownload()
                // The requested byteCount is ignored here: every limited read asks for BUFFER_SIZE
                // (8192), so a caller asking for 65536 gets at most 8192, and each pacing step
                // covers at most that much.
                val length = super.read(sink, SpeedManager.BUFFER_SIZE)  // 读取数据到sink缓冲区，并返回读取的字节数
                // -1 means end of stream, which is neither charged nor reported.
                if (length != -1L) {
                    // 读取成功后，根据数据速度限制下载速度
                    speedResponseBody.speedManager.throttleDownload(speedResponseBody.speedDetector.d, length)
                }
                length
            }

            if (bytesRead != -1L && speedResponseBody.speedDetector.w()) {
                speedResponseBody.speedDetector.t(bytesRead) // 更新下载速度统计
            }
            
            return bytesRead
        }
    }
}
