package app.model

import k7.c_2

/**
 * All defaults allow a no-argument instance; serviceChannel starts at -1, not 0.
 */
data class Service(
    @c_2("intent_id")
    val intentId: String? = null,
    @c_2("service_id")
    val serviceId: String? = null,
    @c_2("service_name")
    val serviceName: String? = null,
    @c_2("service_type")
    val serviceType: String? = null,
    @c_2("service_score")
    val serviceScore: Double = 0.0,
    @c_2("service_channel")
    val serviceChannel: Int = -1,
    @c_2("package_name")
    val packageName: String? = null,
    @c_2("trace_id")
    val traceId: Long = 0
)
