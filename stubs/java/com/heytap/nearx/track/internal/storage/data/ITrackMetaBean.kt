// Stand-in for the track SDK's event beans, which can't be had (the maker's SDK): an event as the
// SDK stores it for upload, and TrackMetaBean, the bean kind that carries it.
package com.heytap.nearx.track.internal.storage.data

interface ITrackMetaBean {
    var _id: Long
    val eventType: String
    val eventId: String
    val eventTime: Long
    val eventCount: Long
    val appVersion: String
    val access: String
    val sequenceId: String
    val uploadTryCount: Long
    val sessionId: String
    val eventInfo: String
    val eventExtField: String
}

data class TrackMetaBean(
    override var _id: Long = 0,
    override val eventType: String = "",
    override val eventId: String = "",
    override val eventTime: Long = 0,
    override val eventCount: Long = 0,
    override val appVersion: String = "",
    override val access: String = "",
    override val sequenceId: String = "",
    override val uploadTryCount: Long = 0,
    override val sessionId: String = "",
    override val eventInfo: String = "",
    override val eventExtField: String = ""
) : ITrackMetaBean
