/*
 * Funnels upload and product-update requests for a single appId onto one background HandlerThread,
 * so the work these requests trigger runs in order, off the caller's thread. Each send helper
 * builds a Message whose what code picks the action, with appId in arg1 and usually a data type in
 * arg2, and passes it to sendImmediately or sendDelayed. Both paths hold a shared lock while
 * checking for a pending message with the same what code, so repeated requests of one kind
 * collapse into one. UploadHandler then decodes the message and calls the upload manager or the
 * product manager.
 */
package app.upload

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.utils.TrackLogHolder

internal class UploadWorker(val appId: Long, uploadManager: TrackUploadManager) {

    companion object {
        const val TAG = "Worker"

        /**
         * BIZ and NONBIZ requests, and immediate and delayed ones, each get their own code, so
         * deduplication treats them separately even though the handler runs the same upload for
         * all four codes of a kind.
         */
        const val MSG_TRACK_BEAN = 10
        const val MSG_TIMING_BIZ = 100
        const val MSG_TIMING_BIZ_DELAYED = 101
        const val MSG_TIMING_NONBIZ = 110
        const val MSG_TIMING_NONBIZ_DELAYED = 111
        const val MSG_HASH_BIZ = 300
        const val MSG_HASH_BIZ_DELAYED = 301
        const val MSG_HASH_NONBIZ = 310
        const val MSG_HASH_NONBIZ_DELAYED = 311
        const val MSG_FLUSH = 400
        const val MSG_UPDATE_PRODUCT_A = 0xc4af
        const val MSG_UPDATE_PRODUCT_B = 0x501

    }

    /**
     * Makes the hasMessages check and the send one step, so two threads cannot both see no pending
     * message and both enqueue one.
     */
    private val lock = Any()
    private val handler: Handler?

    init {
        // The thread is started before the handler is built because the handler needs its looper.
        val ht = HandlerThread("com.oplus.nearx.track.internal.upload.TrackUploadManager.Worker.$appId", 5)
        ht.start()
        handler = UploadHandler(ht.looper, uploadManager)
    }


    fun sendImmediately(msg: Message) {
        synchronized(lock) {
            handler?.run {
                // Track beans are always queued; other messages are skipped while one of the same kind is pending
                if (msg.what == MSG_TRACK_BEAN || !hasMessages(msg.what)) {
                    TrackLogHolder.logger.d(TAG, "appId=[$appId] send immediately messageId=[${msg.what}]---current thread[${Thread.currentThread()}]")
                    sendMessage(msg)
                }
            } ?: run { TrackLogHolder.logger.w(TAG,  "Dead worker dropping a message: ${msg.what}") }
        }
    }


    /**
     * A pending message with the same what code is not replaced, so the first schedule wins:
     * sendHashDelayed(5000, BIZ) followed a second later by sendHashDelayed(1000, BIZ) still
     * uploads about 5000 ms after the first call, and the second message is dropped.
     */
    fun sendDelayed(msg: Message, delay: Long) {
        synchronized(lock) {
            handler?.run {
                if (!hasMessages(msg.what)) {
                    TrackLogHolder.logger.d(TAG, "appId=[$appId] delay ${delay}ms send messageId=[${msg.what}]---current thread[${Thread.currentThread()}]")
                    sendMessageDelayed(msg, delay)
                } else {
                    TrackLogHolder.logger.w(TAG, "appId=[$appId] mHandler has Messages what: ${msg.what}")
                }
            } ?: run { TrackLogHolder.logger.w(TAG,  "Dead worker dropping a message: ${msg.what}") }
        }
    }

    /**
     * UploadHandler acts on this only for MSG_UPDATE_PRODUCT_A and MSG_UPDATE_PRODUCT_B, reading
     * productId from obj as a String and status from arg2.
     */
    fun sendProductUpdateDelayed(what: Int, delay: Long, productId: String, status: Int) {
        val msg = Message.obtain()
        msg.what = what
        // arg1 carries appId as an Int, keeping only its low 32 bits; the full appId travels in
        // the message data, which the handler reads first.
        msg.arg1 = appId.toInt()
        msg.data.putLong("appId", appId)
        msg.arg2 = status
        msg.obj = productId
        sendDelayed(msg, delay)
    }

    fun sendFlush() {
        val msg = Message.obtain()
        msg.what = MSG_FLUSH
        msg.arg1 = appId.toInt()
        sendImmediately(msg)
    }

    fun sendTrackBean(trackBean: TrackBean) {
        val msg = Message.obtain()
        msg.what = MSG_TRACK_BEAN
        msg.obj = trackBean
        msg.arg1 = appId.toInt()
        sendImmediately(msg)
    }

    /**
     * Any dataType other than the BIZ value takes the NONBIZ code, but the raw dataType still goes
     * to arg2 and on to upload.
     */
    fun sendHashDelayed(delay: Long, dataType: Int) {
        val msg = Message.obtain()
        if (dataType == DataType.BIZ.value()) {
            msg.what = MSG_HASH_BIZ_DELAYED
        } else {
            msg.what = MSG_HASH_NONBIZ_DELAYED
        }
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        sendDelayed(msg, delay)
    }

    fun sendHash(dataType: Int) {
        val msg = Message.obtain()
        if (dataType == DataType.BIZ.value()) {
            msg.what = MSG_HASH_BIZ
        } else {
            msg.what = MSG_HASH_NONBIZ
        }
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        sendImmediately(msg)
    }

    fun sendTimingDelayed(delay: Long, dataType: Int) {
        val msg = Message.obtain()
        if (dataType == DataType.BIZ.value()) {
            msg.what = MSG_TIMING_BIZ_DELAYED
        } else {
            msg.what = MSG_TIMING_NONBIZ_DELAYED
        }
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        sendDelayed(msg, delay)
    }

    fun sendTiming(dataType: Int) {
        val msg = Message.obtain()
        if (dataType == DataType.BIZ.value()) {
            msg.what = MSG_TIMING_BIZ
        } else {
            msg.what = MSG_TIMING_NONBIZ
        }
        msg.arg1 = appId.toInt()
        msg.arg2 = dataType
        sendImmediately(msg)
    }


    internal class UploadHandler(looper: Looper, val trackUploadManager: TrackUploadManager) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            try {
                // Prefers the full appId from the data bundle, which only product-update messages
                // set; other messages fall back to the truncated arg1, which here only feeds the
                // log line.
                val appId = msg.data.getLong("appId", msg.arg1.toLong())
                val dataType = msg.arg2
                TrackLogHolder.logger.d(TAG, "appId[$appId] do upload messageId=[${msg.what}]")
                when (msg.what) {
                    // Only sendTrackBean builds this code, so obj is a TrackBean; any other type
                    // would throw a ClassCastException, caught below.
                    MSG_TRACK_BEAN -> trackUploadManager.handleTrackBean(msg.obj as TrackBean)
                    MSG_FLUSH -> trackUploadManager.flush()
                    // The delay only affects when the message arrives and how it is deduplicated;
                    // the upload is the same.
                    MSG_HASH_BIZ, MSG_HASH_BIZ_DELAYED, MSG_HASH_NONBIZ, MSG_HASH_NONBIZ_DELAYED -> {
                        trackUploadManager.upload(UploadType.HASH.value(), dataType)
                    }
                    MSG_TIMING_BIZ, MSG_TIMING_BIZ_DELAYED, MSG_TIMING_NONBIZ, MSG_TIMING_NONBIZ_DELAYED -> {
                        trackUploadManager.upload(UploadType.TIMING.value(), dataType)
                    }
                    MSG_UPDATE_PRODUCT_A -> {
                        val productId = msg.obj as String
                        val status = msg.arg2
                        TrackLogHolder.nxLogger.d(TAG, "do delay notifyUpdate($productId, $status)")
                        ContextManager.instance.getContext(appId).productManager.notifyUpdate(productId, status)
                    }
                    MSG_UPDATE_PRODUCT_B -> {
                        val productId = msg.obj as String
                        val status = msg.arg2
                        TrackLogHolder.nxLogger.d(TAG, "do delay notifyUpdate($productId, $status)")
                        ContextManager.instance.getContext(appId).productManager.notifyUpdate(productId, status)
                    }
                    else -> TrackLogHolder.nxLogger.w(TAG, "Unexpected message received by TrackData worker: $msg")
                }
            } catch (e: RuntimeException) {
                // Catching RuntimeException keeps one failing message from ending the looper
                // thread, so later messages are still handled; other Throwables are not caught.
                TrackLogHolder.logger.w(TAG, "Worker throw an unhandled exception", e)
            }
        }
    }
}
