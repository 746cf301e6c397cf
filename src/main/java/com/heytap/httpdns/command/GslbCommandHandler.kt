/*
 * Handles GSLB control commands for HTTP DNS. Outgoing requests carry the stored host and global
 * command versions, plus a local-DNS flag, in headers. Response header values are parsed into
 * commands, replayed in version order through a GslbMachine, and the resulting global and host
 * commands are executed against HttpDnsCore. Versions and the force-local-DNS flag live in
 * SharedPreferences, and a new version is stored once its command has been applied.
 * dispatchCommands is the entry point: it allows one run per host at a time and moves the work
 * onto the IO executor.
 */
package com.heytap.httpdns.command

import android.content.SharedPreferences
import androidx.core.content.edit
import cache.Logger2 as Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.currentTimeMillis
import com.heytap.common.util.intOrZero
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.env.DeviceResource
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

internal class GslbCommandHandler(val httpDnsCore: HttpDnsCore) {

    companion object {
        const val LOG_TAG = "Glsb Command Handler"

        const val HEADER_SEPARATOR = ";"
        const val COMMAND_SEPARATOR = ","

        val GLOBAL_VERSION_KEY = "gslb_cmd_ver_global"
        val GLOBAL_EXEC_TIME_KEY = "gslb_cmd_ver_global_exec_time"
        val HOST_VERSION_KEY_PREFIX = "gslb_cmd_ver_host_"

        /**
         * Turns a command code into a log label. Codes 1 to 6 get a name; any other code is
         * returned as its number, so 7 becomes "7".
         */
        private fun getCommandName(command: Int): String {
            return when (command) {
                1 -> "CMD_RESET_DN_UNIT_SET_1"
                2 -> "CMD_FORCE_LOCAL_DNS_2"
                3 -> "CMD_RESET_IP_LIST_3"
                4 -> "CMD_DIRECT_DN_UNIT_SET_4"
                5 -> "CMD_RESET_DN_LIST_5"
                6 -> "CMD_RESUME_HTTP_DNS_6"
                else -> command.toString()
            }
        }
    }

    private val deviceResource: DeviceResource = httpDnsCore.deviceResource
    private val logger: Logger = deviceResource.logger
    private val executor: ExecutorService = deviceResource.ioExecutor
    private val preferences: SharedPreferences = deviceResource.putConfig
    /**
     * Maps each host whose commands are being applied to the header value being applied, so a host
     * has at most one run in flight.
     */
    private val runningHosts = ConcurrentHashMap<String, String>()
    /**
     * Read from preferences on every access; it is 0 until a global command succeeds, or after
     * clearGlobalVersion.
     */
    val globalVersion: Long
        get() = preferences.getLong(GLOBAL_VERSION_KEY, 0)
    private val lock = Object()

    fun getHostVersion(host: String): Long {
        return preferences.getLong(HOST_VERSION_KEY_PREFIX + host, 0)
    }

    /**
     * These extensions are members, so they can only be called inside this class on a
     * SharedPreferences receiver.
     */
    fun SharedPreferences.saveGlobalVersion(version: Long) {
        edit { putLong(GLOBAL_VERSION_KEY, version) }
    }

    fun SharedPreferences.saveHostVersion(host: String, version: Long) {
        edit { putLong(HOST_VERSION_KEY_PREFIX + host, version) }
    }

    fun clearGlobalVersion() {
        preferences.edit { putLong(GLOBAL_VERSION_KEY, 0) }
    }

    fun clearHostVersion(host: String) {
        preferences.edit { putLong(HOST_VERSION_KEY_PREFIX + host, 0) }
    }

    /**
     * With host version 3 and global version 7 this gives TAP-GSLB "3,7"; both are 0 before any
     * command has been stored.
     */
    fun buildCommandHeaders(host: String): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers["TAP-GSLB"] = ""

        headers["TAP-GSLB"] = "${getHostVersion(host)},${globalVersion}"
        // The flag is set by command 2 and cleared by command 6, so LOCAL-DNS is only sent between
        // those two.
        if (preferences.getBoolean("gslb_force_local_dns_$host", false)) {
            headers["LOCAL-DNS"] = "1"
        }

        return headers
    }

    /**
     * 执行指令
     */
    fun dispatchCommands(url: String?, headerValue: String) {
        if (url.isNullOrEmpty()) {
            return
        }

        val parseUrl =
            if (url.startsWith("https://") || url.startsWith("http://")) URL(url) else URL("https://$url")
        val host = parseUrl.host.orEmpty()
        // split never returns an empty list; an empty header gives one empty entry, which
        // applyCommands drops.
        val commands = headerValue.split(HEADER_SEPARATOR)
        if (commands.isEmpty() || host.isEmpty()) {
            logger.log(LOG_TAG, "gslb headerValue or host is null or empty ")
            return
        }

        // Cheap early exit that skips queuing work; the real claim on the host is made later by
        // putIfAbsent.
        if (runningHosts.containsKey(host)) {
            val runningValue = runningHosts[host]
            logger.log(LOG_TAG, "$host gslb cmd:$runningValue is running")
            return
        }

        executor.execute {
            // putIfAbsent returns null only when this task won the claim; a task that lost the
            // race between the check and this point does nothing.
            if (runningHosts.putIfAbsent(host, headerValue).isNullOrEmpty()) {
                try {
                    applyCommands(parseUrl, commands)
                } finally {
                    // Releases the claim even if parsing or a command throws, so the host can be
                    // dispatched again.
                    runningHosts.remove(host)
                }
            }
        }
    }

    fun applyCommands(url: URL?, commands: List<String>) {
        val host = url?.host.orEmpty()
        val useLocalDns = preferences.getBoolean("gslb_force_local_dns_$host", false)
        logger.log(LOG_TAG, "origin commands is $commands")
        logger.log(
            LOG_TAG,
            "forceLocalDns status: $useLocalDns, hostVersion:${getHostVersion(host)}, global version:${globalVersion}"
        )

        // The machine starts from the stored versions and from whether HTTP DNS is still active,
        // meaning local DNS is not forced.
        val machine = GslbMachine(getHostVersion(host), globalVersion, host, !useLocalDns)
        // Each entry is "cmd,version[,args]"; "4,15,u,a,b" becomes cmd 4, version 15, args
        // [u,a,b]. "3," drops its trailing empty part and is skipped. A non-numeric code or
        // version throws and aborts the whole batch. Commands are applied in ascending version
        // order.
        commands.mapNotNull { command ->
            val arguments = command.split(COMMAND_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }
            if (arguments.size < 2) {
                return@mapNotNull null
            }

            val cmd = arguments[0].toInt()
            val version = arguments[1].toLong()
            CommandInfo(cmd, version, arguments.drop(2))
        }.sortedBy { it.version }.forEach { command ->
            machine.applyCommand(command)
        }

        val globalCommandSet: List<CommandInfo> = machine.getUniqueCommands()
        logger.log(LOG_TAG, "available global commands is $globalCommandSet")

        // Global commands run before host commands.
        globalCommandSet.forEach { command ->
            executeGlobalCommand(host, command)
        }

        val hostCommands: List<CommandInfo> = machine.getCommands()
        logger.log(LOG_TAG, "available host commands is $hostCommands")

        hostCommands.forEach { command ->
            executeHostCommand(host, command)
        }
    }

    fun executeGlobalCommand(host: String, command: CommandInfo) {
        logger.log(LOG_TAG, "execute Global Command:${getCommandName(command.cmd)} info:$command")
        // The lock keeps concurrent dispatches for different hosts from resetting the domain list
        // at the same time.
        synchronized(lock ) {
            when (command.cmd) {
                5 -> {
                    //全局指令
                    if (httpDnsCore.resetDnList(isForThisTime = true, updateTime = true)) {
                        // The version is stored only when the reset succeeds, so after a failure
                        // the next request still reports the old version.
                        preferences.saveGlobalVersion(command.version)
                    }
                }
            }
        }
    }

    fun executeHostCommand(host: String, command: CommandInfo) {
        // Host commands are ignored for hosts outside HttpDnsCore's white list.
        if (!httpDnsCore.isInWhiteList(host)) {
            logger.log(LOG_TAG,"ignore host cmd by not in the white list")
            return
        }
        logger.log(LOG_TAG, "will execute host cmd:${getCommandName(command.cmd)} info:${command}")
        when (command.cmd) {
            2 -> {
                //域名维度：强制走本地DNS
                preferences.edit { putBoolean("gslb_force_local_dns_$host", true) }
                // Commands 2 and 6 only flip a preference, so their version is always stored.
                preferences.saveHostVersion(host, command.version)
            }
            3 -> {
                //域名维度：重置IP列表
                if (httpDnsCore.resetIpList(host, true)) {
                    preferences.saveHostVersion(host, command.version)
                }
            }
            4 -> {
                //直接下发单元化信息
                val domainUnit = command.args
                // Null args count as size 0. At least three args are required, but only the first,
                // the unit, is used.
                if (domainUnit?.size.intOrZero() >= 3) {
                    val unit = command.args!![0]
                    // The unit expires one hour from now, which is 3,600,000 ms.
                    val expired = currentTimeMillis() + (1 * 60 * 60 * 1000L) //1个小时

                    if (httpDnsCore.setDnUnitSet(host, unit.orEmpty(), expired, DnsType.TYPE_HTTP.value().toString(),true)) {
                        preferences.saveHostVersion(host, command.version)
                    }
                }
            }
            1 -> {
                //域名维度：重置域名下的所有单元化
                if (httpDnsCore.resetDnUnitSet(host,true)) {
                    preferences.saveHostVersion(host, command.version)
                }
            }
            6 -> {
                //域名维度：恢复httpDns
                preferences.edit { putBoolean("gslb_force_local_dns_$host", false) }
                preferences.saveHostVersion(host, command.version)
            }
        }
    }
}
