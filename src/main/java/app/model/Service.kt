/*
 * Carries one service entry that Gson fills from snake_case JSON keys. Every property is a
 * read-only val with a default, so a missing key yields null, 0.0, 0 or, for the channel, -1.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class Service(
    @SerializedName("intent_id")
    val intentId: String? = null,
    @SerializedName("service_id")
    val serviceId: String? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("service_type")
    val serviceType: String? = null,
    @SerializedName("service_score")
    val serviceScore: Double = 0.0,
    @SerializedName("service_channel")
    val serviceChannel: Int = -1,
    @SerializedName("package_name")
    val packageName: String? = null,
    @SerializedName("trace_id")
    val traceId: Long = 0
)
