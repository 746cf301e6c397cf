/*
 * Paces reads and writes by keeping one deadline per direction on the System.nanoTime clock. Each
 * paced chunk pushes the deadline forward by the time its bytes should take at the target rate,
 * and callers sleep until the deadline is less than a second away. The rate is either a fixed
 * bytes-per-second value or a fraction of the measured speed with a minimum floor. The deadline
 * update locks on this instance, so both directions share one lock.
 */
package com.heytap.okhttp.extension.speed

import android.os.SystemClock
import kotlin.math.max

/**
 * SpeedManager 是一个用于限制下载和上传速度的管理类。
 */
class SpeedManager(
    @Volatile var uploadPercentage: Double = 1.0,
    @Volatile var downloadPercentage: Double = 1.0,
    @Volatile var uploadSpeed: Long = 0L,
    @Volatile var downloadSpeed: Long = 0L,
    @Volatile var uploadMinSpeed: Long = DEFAULT_MIN_SPEED,
    @Volatile var downloadMinSpeed: Long = DEFAULT_MIN_SPEED,
) {
    
    /**
     * With the defaults of 1.0 and 0 both checks are false; any fraction below 1.0 or any positive
     * fixed speed counts as limited.
     */
    fun isDownloadLimited(): Boolean =
        1 - downloadPercentage > Double.MIN_VALUE || downloadSpeed > 0L
    fun isUploadLimited(): Boolean =
        1 - uploadPercentage > Double.MIN_VALUE || uploadSpeed > 0L

    // 用于下载限速的时间点，以纳秒为单位。
    @Volatile
    private var downloadDeadline: Long = 0L
    // 用于上传限速的时间点，以纳秒为单位。
    @Volatile
    private var uploadDeadline: Long = 0L

    /**
     * 限制下载速度并进行相应的延时。
     *
     * @param currentSpeed 当前的实际下载速度（以 bytes/s 为单位）。
     * @param downloadBytes  当前下载的字节数。
     */
    fun throttleDownload(
        currentSpeed: Long,
        downloadBytes: Long
    ) {
        // Pacing is skipped unless a fixed speed is set, or there is both a positive measured
        // speed and a fraction below 1.0.
        if ((currentSpeed <= 0L || downloadPercentage >= 1.0) && downloadSpeed <= 0L) return
        val localDownloadSpeed = downloadSpeed
        val speed = max(currentSpeed, downloadMinSpeed)
        // Example: a measured 500 B/s is raised to the 1024 floor, and a fraction of 0.5 gives 512
        // B/s; a fixed downloadSpeed of 2048 would give 2048 regardless.
        val bpn = if (localDownloadSpeed > 0) localDownloadSpeed.toDouble() else speed * downloadPercentage
        // This is the time the chunk should take: 8192 bytes at 512 B/s is 1e9 * 8192 / 512 = 16e9
        // ns, i.e. 16 s.
        val afterBytesPerNs = (NANOS_PER_SECOND * downloadBytes / bpn).toLong()
        synchronized(this) {
            // Equals deadline = max(deadline + cost, now): a deadline 2 s in the past plus a 16 s
            // cost lands 14 s ahead, while a deadline far behind is pulled up to now.
            downloadDeadline += afterBytesPerNs.coerceAtLeast(System.nanoTime() - downloadDeadline)
        }
        var waitNanos = downloadDeadline - System.nanoTime()
        // Only a lag of a second or more is slept off; a shorter remainder stays in the deadline
        // and adds to the next chunk's wait.
        while (waitNanos >= NANOS_PER_SECOND) {
            try {
                SystemClock.sleep(waitNanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
            // Re-read because the sleep may end early and other threads may have pushed the shared
            // deadline further.
            waitNanos = downloadDeadline - System.nanoTime()
        }
    }
    
    /**
     * 限制上传速度并进行相应的延时。
     *
     * @param currentSpeed 当前的实际上传速度（以 bytes/s 为单位）。
     * @param uploadBytes  当前上传的字节数。
     */
    fun throttleUpload(
        currentSpeed: Long,
        uploadBytes: Long
    ) {
        if ((currentSpeed <= 0L || uploadPercentage >= 1.0) && uploadSpeed <= 0L) return
        val localUploadSpeed = uploadSpeed
        val speed = max(currentSpeed, uploadMinSpeed)
        val bpn = if (localUploadSpeed > 0) localUploadSpeed.toDouble() else speed * uploadPercentage
        val afterBytesPerNs = (NANOS_PER_SECOND * uploadBytes / bpn).toLong()
        synchronized(this) {
            uploadDeadline += afterBytesPerNs.coerceAtLeast(System.nanoTime() - uploadDeadline)
        }
        var waitNanos = uploadDeadline - System.nanoTime()
        while (waitNanos >= NANOS_PER_SECOND) {
            try {
                SystemClock.sleep(waitNanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
            waitNanos = uploadDeadline - System.nanoTime()
        }
    }

    /**
     * Sleeps off time already owed in downloadDeadline without adding to it, so a new chunk waits
     * for earlier chunks before it is read.
     */
    fun waitDownload() {
        var waitNanos = downloadDeadline - System.nanoTime()
        while (waitNanos >= NANOS_PER_SECOND) {
            try {
                SystemClock.sleep(waitNanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
            waitNanos = downloadDeadline - System.nanoTime()
        }
    }

    fun waitUpload() {
        var waitNanos = uploadDeadline - System.nanoTime()
        while (waitNanos >= NANOS_PER_SECOND) {
            try {
                SystemClock.sleep(waitNanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
            waitNanos = uploadDeadline - System.nanoTime()
        }
    }
    
    companion object {
        const val TAG: String = "SpeedManager"
        /**
         * The download source uses this read size on every limited read, whatever size the caller
         * asked for.
         */
        const val BUFFER_SIZE: Long = 8192L
        const val DEFAULT_MIN_SPEED: Long = 1024L
        internal const val NANOS_PER_SECOND: Long = 1_000_000_000L
        internal const val NANOS_PER_MILLI: Long = 1_000_000L
    }
}
