/*
 * Bridges call outcomes to an optional weak-network detection library. Whether that library is
 * present is probed once, by calling WeakNetDetectHelper.getIsInit and catching any Throwable.
 * When it is present, send forwards each call's metrics as HttpCallData, but only while the helper
 * reports it is initialised. registerTrackProxy installs TrackProxy so that detector results are
 * reported through a TrackAdapter. Errors from the library are logged, not thrown.
 */
package com.heytap.okhttp.extension.weaknetdetect

import cache.Logger2
import com.heytap.weaknetdetect.WeakNetDetectHelper
import com.heytap.weaknetdetect.WeakNetDetectTrack
import com.heytap.weaknetdetect.httpCall.HttpCall
import com.heytap.weaknetdetect.httpCall.HttpCallData
import tracking.TrackAdapter

internal object WeakNetSendUtil {

    /**
     * The thread id comes from whichever thread first initialises this object.
     */
    private val TAG = "WeakNetSendUtil ${Thread.currentThread().id}"

    /**
     * Any Throwable, such as a class missing at runtime, marks detection unsupported for the life
     * of the process. The probe's return value is discarded; only whether it threw matters.
     */
    private val isSupportDetectLazy = lazy {
        try {
            WeakNetDetectHelper.getIsInit()
            true
        } catch (t: Throwable) {
            false
        }
    }

    val isSupportDetect: Boolean
        get() = isSupportDetectLazy.value

    fun isEnableDetect(logger: Logger2): Boolean {
        logger.debug(TAG, "isEnableDetect, isSupportDetect:$isSupportDetect")
        if (isSupportDetect) {
            // Support is fixed after the first probe, but the init status is read again on every
            // call.
            val isInit = WeakNetDetectHelper.getIsInit()
            logger.debug(TAG, "isEnableDetect, isInit:$isInit")
            return isInit
        }
        return false
    }

    fun registerTrackProxy(track: TrackAdapter, logger: Logger2) {
        logger.debug(TAG, "register weakNetDetect Track proxy, isSupportDetect:$isSupportDetect")
        if (isSupportDetect) {
            try {
                WeakNetDetectHelper.setInfoReport(TrackProxy(track, logger))
                logger.debug(TAG, "register weakNetDetect Track proxy success")
            } catch (t: Throwable) {
                logger.error(TAG, "register weakNetDetect Track proxy exception: ${t.message}")
            }
        }
    }

    /**
     * callSuccess receives WeakNetDetect's callEnded flag, which is false after a failure.
     */
    fun send(
        callSuccess: Boolean,
        dnsSuccess: Boolean,
        connectSuccess: Boolean,
        connectFailReason: String,
        connectCostTime: Long,
        lossRate: Double,
        rtt: Int,
        logger: Logger2
    ) {
        logger.debug(TAG, "start send")
        // When detection is disabled, nothing is sent and only the start line is logged.
        if (isEnableDetect(logger)) {
            try {
                HttpCall.setHttpCallScore(
                    HttpCallData(
                        callSuccess,
                        dnsSuccess,
                        connectSuccess,
                        connectFailReason,
                        connectCostTime,
                        lossRate,
                        rtt
                    )
                )
                logger.debug(
                    TAG,
                    "send end, callSuccess: $callSuccess, dnsSuccess: $dnsSuccess, " +
                            "connectSuccess: $connectSuccess," +
                            "connectFailReason: $connectFailReason, connectCostTime: $connectCostTime, " +
                            "lossRate: $lossRate, rtt: $rtt"
                )
            } catch (t: Throwable) {
                logger.error(TAG, "send exception: ${t.message}")
            }
        }
    }

    fun sendDetectOption(detectOption: Int, value1: Double, value2: Double, logger: Logger2) {
    }

    fun sendDetectParam(
        option: Int,
        value1: Double,
        value2: Double,
        value3: Double,
        value4: Double,
        value5: Double,
        logger: Logger2
    ) {
    }

    /**
     * Given to WeakNetDetectHelper.setInfoReport. Each report copies every map entry into the
     * adapter as a string property, then reports under fixed ids.
     */
    class TrackProxy(private val trackAdapter: TrackAdapter, private val logger: Logger2) : WeakNetDetectTrack {
        override fun reportTrackMap(trackMap: MutableMap<String, Double>): Boolean {
            // Clearing first keeps properties left from an earlier report out of this one.
            if (trackAdapter.clearData()) {
                logger.debug(TAG, "trackAdapter has data, finish clear")
            }
            return try {
                logger.debug(TAG, "trackMap size: ${trackMap.size}")
                trackMap.forEach { (key, value) ->
                    logger.debug(TAG, "trackMap, key: $key, value: $value")
                    trackAdapter.addProperty(key, value.toString())
                }
                trackAdapter.report(20214, "10000", "10013")
                true
            } catch (e: Exception) {
                logger.error(TAG, "detectResultTrack, ${e.message}")
                false
            }
        }
    }
}
