/*
 * Exposes the knobs for speed limiting. Each setter checks its argument with require, which throws
 * IllegalArgumentException on a bad value, and then writes the limit into the shared SpeedManager;
 * some setters also adjust fields of a SpeedDetector built on the same manager. For each
 * direction, a fraction and a fixed speed exclude each other: setting a fraction clears the fixed
 * speed to 0, and setting a fixed speed resets the fraction to 1.0.
 */
package com.heytap.okhttp.extension.speed

import app.api.GestureListener
import java.util.concurrent.TimeUnit

class SpeedController(val speedManager: SpeedManager) {
    var enabled: Boolean = false
    val speedDetector = SpeedDetector(null, 1L, speedManager)

    fun listen(listener: GestureListener, sampleRatio: Int, timeUnit: TimeUnit): Boolean {
        require(sampleRatio > 0) { "sample ratio must larger than 0" }
        // TimeUnit.convert truncates, so 2 SECONDS gives 2000 ms but 500 MICROSECONDS gives 0 ms.
        val sampleIntervalMs = TimeUnit.MILLISECONDS.convert(sampleRatio.toLong(), timeUnit)
        return speedDetector.v(listener, sampleIntervalMs)
    }

    fun setDownloadPercentage(percentage: Double) {
        // Accepts the half-open range (0, 1]: 0.0 or 1.5 throws, while 1.0 passes.
        require(!(percentage <= 0.0 || percentage > 1.0)) { "Percentage must be between 0~1" }
        speedManager.downloadPercentage = percentage
        // Cleared because SpeedManager uses a positive fixed speed in preference to the fraction,
        // which would otherwise never take effect.
        speedManager.downloadSpeed = 0
        speedDetector.d = speedDetector.f
    }

    fun setDownloadPercentageAndSample(percentage: Double, sample: Long) {
        require(!(percentage <= 0.0 || percentage > 1.0)) { "Percentage must be between 0~1" }
        speedManager.downloadPercentage = percentage
        speedManager.downloadSpeed = 0
        speedDetector.d = sample
    }

    fun setDownloadMinSpeed(speed: Long) {
        require(speed > 0) { "speed must be lager than 0" }
        speedManager.downloadMinSpeed = speed
    }

    fun setDownloadSpeed(speed: Long) {
        // Zero is accepted, and because the fraction is also forced to 1.0, isDownloadLimited then
        // returns false, so setDownloadSpeed(0) switches download limiting off.
        require(speed >= 0) { "speed must be lager than 0" }
        speedManager.downloadSpeed = speed
        speedManager.downloadPercentage = 1.0
    }

    fun setUploadPercentage(percentage: Double) {
        require(!(percentage <= 0.0 || percentage > 1.0)) { "Percentage must be between 0~1" }
        speedManager.uploadPercentage = percentage
        speedManager.uploadSpeed = 0
        speedDetector.e = speedDetector.g
    }

    fun setUploadPercentageAndSample(percentage: Double, sample: Long) {
        require(!(percentage <= 0.0 || percentage > 1.0)) { "Percentage must be between 0~1" }
        speedManager.uploadPercentage = percentage
        speedManager.uploadSpeed = 0
        speedDetector.e = sample
    }

    fun setUploadMinSpeed(speed: Long) {
        require(speed > 0) { "speed must be lager than 0" }
        speedManager.uploadMinSpeed = speed
    }

    fun setUploadSpeed(speed: Long) {
        require(speed >= 0) { "speed must be lager than 0" }
        speedManager.uploadSpeed = speed
        speedManager.uploadPercentage = 1.0
    }

    fun reset() {
        speedDetector.x()
    }
}
