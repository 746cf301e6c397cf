/*
 * Adds the current config versions to each outgoing OkHttp request and acts on the versions the
 * gateway sends back. intercept first builds a comma-separated key:value string with
 * buildAppConfigVersions and sends it as the TAP-APP-CONF-VER header. If the response carries the
 * same header, intercept passes its value to handleGatewayUpdate before returning the response.
 * That method splits the value into pairs. Ids containing "compass_" go with their version to each
 * entry of ContextManager.d(). Every other id goes to uploadManager.d.c after a random delay.
 */
package app.cloudconfig.interceptor

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.upload.c_2
import com.oplus.nearx.track.internal.utils.s_2
import java.io.IOException
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Response

class CloudCtrlUpdateInterceptor : Interceptor {

    companion object {
        const val TAG = "CloudCtrlUpdateInterceptor"
        const val CONF_VERSION_HEADER = "TAP-APP-CONF-VER"

        /** 最大的随机延迟时间（范围0-10分钟） */
        const val MAX_RANDOM_DELAY_MS = 10 * 60 * 1000L
    }

    /**
     * 拦截器的核心方法，用于处理请求和响应。
     * @param chain 拦截器链，用于链式调用拦截器。
     * @return 返回处理后的响应。
     */
     @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val configVersion = buildAppConfigVersions()
        val newRequest = chain.request().newBuilder()
            .header(CONF_VERSION_HEADER, configVersion)
            .build()
        // Gateway update handling runs synchronously on the calling thread, so the caller gets the
        // response only after every pair has been dispatched.
        val response = chain.proceed(newRequest)
        response.header(CONF_VERSION_HEADER)?.let {
            handleGatewayUpdate(it) // 更新配置
        }
        return response
    }

    /**
     * 构建应用配置版本信息。
     * @return 返回格式化后的应用配置版本字符串。
     */
    fun buildAppConfigVersions(): String {
        val map = mutableMapOf<String, String>()
        ContextManager.d()?.forEach { appId ->
            ContextManager.b(appId).k.c().forEach {
                s_2.f().b(TAG, "appId=[$appId] productVersion=$it")
                map[it.first] = it.second.toInt().toString()
            }
        }
        // A later duplicate key overwrites the earlier one, so each key appears once. Entries
        // ("e1", 5) and ("e2", 7) give "e1:5,e2:7", and no entries give an empty string.
        return map.entries.joinToString(",") { "${it.key}:${it.value}" }
    }

    /**
     * 根据网关回传的云控版本号，触发更新升级。
     * @param header 云控版本号字符串。
     */
    fun handleGatewayUpdate(header: String) {
        s_2.f().b("GatewayUpdate", "gateway exists update, result=[$header]")

        header.split(",").forEach {
            val info = it.split(":")
            // A pair without a colon is skipped and parts after the second are ignored. A
            // non-integer version becomes 0, so "a:x" is sent with version 0.
            if (info.size >= 2) {
                val eventId = info.first()
                val version = info[1].toIntOrNull() ?: 0

                if (eventId.contains("compass_")) {
                    // Failures are caught per pair, so the remaining pairs in the header are still
                    // processed.
                    try {
                        ContextManager.d()?.forEach { appId ->
                            ContextManager.b(appId).k.v(eventId, version)
                        }
                    } catch (t: Throwable) {
                        s_2.b.d(TAG, "Throwable error=[$t]")
                    }
                } else {
                    val trackApi = TrackApi.k()
                    if (trackApi != null) {
                        val uploadManager = trackApi.H() as c_2
                        // 生成随机延迟时间
                        val delayMs = Random.nextLong(0, MAX_RANDOM_DELAY_MS)
                        // 在随机延迟后交由上传管理器处理
                        if (eventId == "50351") {
                            uploadManager.d.c(50351, delayMs, eventId, version)
                        } else {
                            uploadManager.d.c(1281, delayMs, eventId, version)
                        }
                    } else {
                        s_2.b.u(TAG, "trackApi for app is null")
                    }
                }
            }
        }
    }
}
