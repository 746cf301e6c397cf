/*
 * Keeps one cached Network each for Wi-Fi, cellular and sub-Wi-Fi, and lets callers bind sockets
 * and retarget addresses onto them. request() creates a NetworkEventHandler for the type, adds it
 * to the observer group and has NetworkRequester register with the system; the requester's system
 * callbacks report to that same group, and the handlers write the caches through the update
 * methods. findNetwork and resolveNetworkType re-check a cached network's live capabilities before
 * handing it out. bindSocket keeps per-type failure flags that make resolveNetworkType fall back
 * to DEFAULT until the type binds again, gets a new network or is released.
 */
package renlevio

import android.annotation.SuppressLint
import android.content.Context
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import cache.Logger2 as Logger
import com.heytap.common.bean.NetworkType
import com.heytap.common.manager.ThrowableMessages
import okhttp3.Address
import java.lang.ref.WeakReference
import java.net.Socket

/**
 * The default requester is built on the same observer group as the manager, so the handlers added
 * in requestX and the system callbacks meet in one group; passing a group to only one of the two
 * parameters separates them.
 */
@RequiresApi(21)
internal class DualNetworkManager(
    val context: Context,
    private val observerGroup: NetworkObserverGroup = NetworkObserverGroup(),
    private val requester: NetworkRequester = NetworkRequester(context, observerGroup)
) {

    companion object {
        const val TAG = "DualNetworkManager"

        /**
         * Volatile so the unlocked first check in getOrCreateInstance sees a fully published
         * instance.
         */
        @Volatile
        private var instance: DualNetworkManager? = null

        /**
         * @return instance created by `getOrCreateInstance` or `null`
         */
        @Suppress("unused")
        @JvmStatic
        fun getInstanceOrNull(): DualNetworkManager? = instance

        /**
         * Double-checked creation: only the first successful call's context is used, and only its
         * applicationContext is stored, so the process-wide instance does not keep the caller's
         * context; later calls ignore their argument.
         */
        @Suppress("unused")
        @JvmStatic
        fun getOrCreateInstance(context: Context): DualNetworkManager {
            if (instance == null) {
                synchronized(DualNetworkManager::class.java) {
                    if (instance == null) {
                        instance = DualNetworkManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Cached networks, filled by refreshNetworks at construction, replaced or cleared by the
     * update methods and nulled by release.
     */
    @Volatile
    var cellularNetwork: Network? = null
    @Volatile
    var wifiNetwork: Network? = null
    @Volatile
    var subWifiNetwork: Network? = null

    /**
     * Failure flags are set only when bindSocket throws for that type, and cleared by a non-null
     * update, a successful bind or a release.
     */
    @Volatile
    private var cellularFailed = false
    @Volatile
    private var wifiFailed = false
    @Volatile
    private var subWifiFailed = false

    /**
     * Non-null exactly while the type is requested, so each type has at most one handler in the
     * observer group.
     */
    @Volatile
    private var cellularObserver: NetworkEventHandler? = null
    @Volatile
    private var wifiObserver: NetworkEventHandler? = null
    @Volatile
    private var subWifiObserver: NetworkEventHandler? = null

    @Volatile
    private var dualConfig: NetworkTypeFilter? = null
    @Volatile
    var logger: Logger? = null

    /**
     * This block comes after the field declarations, so the networks it writes are not overwritten
     * by their null initializers; logger is still null here, so nothing is logged.
     */
    init {
        refreshNetworks(context)
    }

    /**
     * 如果当前存在 cellular 监听，重新触发 cellular request
     */
    @Synchronized
    fun resetCellular() {
        logger?.log(TAG, "resetCellularObserver")
        // requestCellular reuses the existing handler and calls register again, which for cellular
        // always issues a fresh system request; NetworkEventHandler calls this when the first
        // Wi-Fi network appears.
        if (cellularObserver != null) {
            requestCellular()
        }
    }

    /**
     * @param type the type of network you want to request. See detail in [NetworkType].
     * All legal types are: WIFI, CELLULAR and SUB_WIFI.
     * You should call this method if you want to use these networks，
     * and call [release] when you don't need the network any more.
     */
    @Synchronized
    fun request(type: NetworkType) {
        // Any other type, such as DEFAULT, is ignored. Repeated requests for one type reuse its
        // handler.
        when (type) {
            NetworkType.WIFI -> requestWifi()
            NetworkType.CELLULAR -> requestCellular()
            NetworkType.SUB_WIFI -> requestSubWifi()
            else -> {}
        }
    }

    /**
     * release the network of [type]
     */
    @Suppress("unused")
    @Synchronized
    fun release(type: NetworkType) {
        // Releasing also drops the cached network and failure flag, so hasX and findNetwork report
        // nothing for the type afterwards.
        when (type) {
            NetworkType.WIFI -> releaseWifi()
            NetworkType.CELLULAR -> releaseCellular()
            NetworkType.SUB_WIFI -> releaseSubWifi()
            else -> {}
        }
    }

    /*------------------------------------------ init ------------------------------------------*/

    /**
     * set the dual network config
     */
    fun initDualConfig(dualConfig: NetworkTypeFilter) {
        this.dualConfig = dualConfig
    }

    /**
     * set the logger
     */
    fun initLogger(logger: Logger) {
        this.logger = logger
    }

    /*---------------------------------------- observers ---------------------------------------*/

    /**
     * unregister observer about network events(Both available and lost).
     */
    @Suppress("unused")
    fun unregisterObserver(observer: NetworkListener?) {
        logger?.log(TAG, "unregisterObserver: ${observer?.type}")
        // A null observer is ignored, so the call is a no-op.
        observer?.let { observerGroup.removeListener(it) }
    }

    /**
     * clear all observers
     */
    @Suppress("unused")
    fun clearObservers() {
        observerGroup.clearObservers()
    }

    /**
     * register observer
     *
     * @param observer observer you want to register
     */
    fun registerObserver(observer: NetworkListener?) {
        logger?.log(TAG, "registerObserver: ${observer?.type}")
        observer?.let { observerGroup.addListener(it) }
    }

    /*----------------------------------------- network -----------------------------------------*/

    /**
     * return the cached network of [type] if it is usable,
     * otherwise notify the observer group about the cached one and return null
     */
    @Synchronized
    @Suppress("FunctionName", "unused")
    fun findNetwork(type: NetworkType): Network? {
        // An unsupported type yields a null candidate, which never passes the check below.
        val candidate = when (type) {
            NetworkType.CELLULAR -> cellularNetwork
            NetworkType.WIFI -> wifiNetwork
            NetworkType.SUB_WIFI -> subWifiNetwork
            else -> null
        }
        // The check queries ConnectivityManager each time, so a cached network that lost Internet
        // or started roaming on cellular is rejected here even though it stays cached.
        return if (isNetworkSatisfied(candidate, type)) {
            logger?.log(TAG, "candidate is available")
            candidate
        } else {
            // Only a cached but unsatisfied network is pushed to the observers; with an empty
            // cache nothing is notified. Example: wifiNetwork set but without INTERNET now,
            // findNetwork(WIFI) notifies it and returns null.
            if (NetworkType.CELLULAR == type && cellularNetwork != null)
                notifyNetwork(cellularNetwork, NetworkType.CELLULAR)
            else if (NetworkType.WIFI == type && wifiNetwork != null)
                notifyNetwork(wifiNetwork, NetworkType.WIFI)
            else if (NetworkType.SUB_WIFI == type && subWifiNetwork != null)
                notifyNetwork(subWifiNetwork, NetworkType.SUB_WIFI)
            null
        }
    }

    @Suppress("unused")
    fun notifyNetwork(network: Network?, type: NetworkType) {
        observerGroup.notifyNetwork(network, type)
    }

    /**
     * With obtain false the raw cache is returned without any capability check or notification;
     * with true it goes through findNetwork.
     */
    @Suppress("unused")
    fun resolveCellularNetwork(obtain: Boolean): Network? =
        if (obtain) findNetwork(NetworkType.CELLULAR) else cellularNetwork

    @Suppress("unused")
    fun resolveSubWifiNetwork(obtain: Boolean): Network? =
        if (obtain) findNetwork(NetworkType.SUB_WIFI) else subWifiNetwork

    @Suppress("unused")
    fun resolveWifiNetwork(obtain: Boolean): Network? =
        if (obtain) findNetwork(NetworkType.WIFI) else wifiNetwork

    @Synchronized
    @Suppress("unused")
    fun resolveNetworkType(networkType: NetworkType): NetworkType {
        // Example: CELLULAR with a satisfying cellularNetwork gives CELLULAR, but if an earlier
        // bindSocket on cellular threw, cellularFailed turns it into DEFAULT; no usable network
        // also gives DEFAULT.
        val candidate = findNetwork(networkType)
        var realNetworkType = when {
            candidate != null -> networkType
            else -> NetworkType.DEFAULT
        }
        if ((NetworkType.CELLULAR == realNetworkType && cellularFailed)
            || (NetworkType.WIFI == realNetworkType && wifiFailed)
            || (NetworkType.SUB_WIFI == realNetworkType && subWifiFailed)) {
            realNetworkType = NetworkType.DEFAULT
            logger?.log(TAG, "request network $networkType fall back to default")
        }
        return realNetworkType
    }

    @Synchronized
    fun updateWifiNetwork(network: Network?) {
        // A null network clears the cache but leaves the failure flag as it is; only a non-null
        // network resets it.
        wifiNetwork = network
        if (network != null) {
            wifiFailed = false
        }
    }

    @Synchronized
    fun updateCellularNetwork(network: Network?) {
        cellularNetwork = network
        if (network != null) {
            cellularFailed = false
        }
    }

    @Synchronized
    fun updateSubWifiNetwork(network: Network?) {
        subWifiNetwork = network
        // Same rule as the Wi-Fi and cellular updates: the flag resets only on a non-null network.
        if (network != null) {
            subWifiFailed = false
        }
    }

    @Suppress("unused")
    fun resolveAddress(address: Address?) {
        // A null address or one already at DEFAULT is left alone; any other type is replaced in
        // place by what resolveNetworkType allows, possibly DEFAULT.
        address?.let {
            val type = address.network
            if (NetworkType.DEFAULT != type) {
                address.network = resolveNetworkType(type)
            }
        }
    }

    /**
     * refresh networks cached
     */
    @SuppressLint("MissingPermission")
    private fun refreshNetworks(context: Context) {
        val cm = NetworkRequester.getConnectivityManager(context)
        cm?.let {
            // Each network lands in the first type it satisfies, tried Wi-Fi, cellular, then
            // sub-Wi-Fi; when several networks satisfy one type, the last one listed wins.
            cm.allNetworks?.forEach {
                when {
                    isNetworkSatisfied(it, NetworkType.WIFI) -> wifiNetwork = it
                    isNetworkSatisfied(it, NetworkType.CELLULAR) -> cellularNetwork = it
                    isNetworkSatisfied(it, NetworkType.SUB_WIFI) -> subWifiNetwork = it
                }
            }
        }
    }

    /**
     * 判断指定网络类型的网络是否已经建立连接
     */
    @SuppressLint("MissingPermission", "WrongConstant")
    private fun isNetworkSatisfied(network: Network?, type: NetworkType): Boolean {
        if (network == null) return false
        val sysVer = Build.VERSION.SDK_INT
        var isSatisfied = false
        // Without a ConnectivityManager, or with no capabilities reported for the network, the
        // result stays false.
        val cm = NetworkRequester.getConnectivityManager(context) ?: return false
        cm.getNetworkCapabilities(network)?.apply {
            var isSubWifi = false
            var isWifi = false
            // The sub-Wi-Fi capability is checked first and skips the Wi-Fi transport test, so
            // such a network is never counted as WIFI even if it uses the Wi-Fi transport.
            if (hasCapability(NetworkRequester.SUB_WIFI_CAPABILITY)) {
                isSubWifi = true
                logger?.log(TAG, "subwifi is isSatisfied: true")
            } else {
                isWifi = hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                logger?.log(TAG, "wifi is isSatisfied: $isWifi")
            }
            val isCellular = hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            val hasInternet = hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // NOT_ROAMING is only queried from API 28 (P); on older versions every network counts
            // as not roaming.
            val isNotRoaming =
                if (sysVer >= Build.VERSION_CODES.P)
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                else true
            // Roaming only disqualifies CELLULAR; Wi-Fi and sub-Wi-Fi need just INTERNET. Example:
            // a roaming cellular network on API 29 fails for CELLULAR.
            if (hasInternet && (isNotRoaming || type != NetworkType.CELLULAR)) {
                isSatisfied = when (type) {
                    NetworkType.WIFI -> isWifi
                    NetworkType.CELLULAR -> isCellular
                    NetworkType.SUB_WIFI -> isSubWifi
                    else -> false
                }
            }
        }
        return isSatisfied
    }

    /*-------------------------------------- request network ------------------------------------*/

    /**
     * Request a wifi network.
     */
    @Synchronized
    private fun requestWifi() {
        // The handler is created only once per request cycle, but register is called on every
        // request; for Wi-Fi the requester ignores repeats while a callback exists.
        if (wifiObserver == null) {
            NetworkEventHandler(WeakReference(this), NetworkType.WIFI).apply {
                wifiObserver = this
                observerGroup.addHandler(this)
            }
        }
        requester.register(NetworkType.WIFI)
    }

    /**
     * release wifi network
     */
    @Synchronized
    private fun releaseWifi() {
        // Clearing the failure flag here means a later request starts without an old bind failure
        // forcing DEFAULT.
        requester.unregister(NetworkType.WIFI)
        wifiObserver?.let {
            observerGroup.removeHandler(it)
        }
        wifiObserver = null
        wifiNetwork = null
        wifiFailed = false
    }

    /*-------------------------------------- request cellular -----------------------------------*/

    /**
     * Request a cellular network.
     */
    @Synchronized
    private fun requestCellular() {
        // Same pattern as requestWifi, but the requester always issues a new cellular request,
        // which is what resetCellular relies on.
        if (cellularObserver == null) {
            NetworkEventHandler(WeakReference(this), NetworkType.CELLULAR).apply {
                cellularObserver = this
                observerGroup.addHandler(this)
            }
        }
        requester.register(NetworkType.CELLULAR)
    }

    /**
     * release cellular network
     */
    @Synchronized
    private fun releaseCellular() {
        // Same teardown as releaseWifi, for the cellular slot.
        requester.unregister(NetworkType.CELLULAR)
        cellularObserver?.let {
            observerGroup.removeHandler(it)
        }
        cellularObserver = null
        cellularNetwork = null
        cellularFailed = false
    }

    /*------------------------------------- request sub wifi -----------------------------------*/

    /**
     * Request a sub wifi network, a network which has the vendor capability
     * [NetworkRequester.SUB_WIFI_CAPABILITY].
     */
    @Synchronized
    private fun requestSubWifi() {
        // Same pattern as requestWifi; the requester registers sub-Wi-Fi only once until it is
        // released.
        if (subWifiObserver == null) {
            NetworkEventHandler(WeakReference(this), NetworkType.SUB_WIFI).apply {
                subWifiObserver = this
                observerGroup.addHandler(this)
            }
        }
        requester.register(NetworkType.SUB_WIFI)
    }

    /**
     * release sub wifi network
     */
    @Synchronized
    private fun releaseSubWifi() {
        // Same teardown as releaseWifi, for the sub-Wi-Fi slot.
        requester.unregister(NetworkType.SUB_WIFI)
        subWifiObserver?.let {
            observerGroup.removeHandler(it)
        }
        subWifiObserver = null
        subWifiNetwork = null
        subWifiFailed = false
    }

    /*--------------------------------------- connection ---------------------------------------*/

    /**
     * bind socket to a specific network
     */
    @Suppress("unused")
    fun bindSocket(socket: Socket?, networkType: NetworkType): NetworkType {
        // Not synchronized as a whole: findNetwork takes the lock, the bind runs outside it, and
        // only the flag updates re-enter it.
        var boundType: NetworkType = NetworkType.DEFAULT
        try {
            logger?.log(TAG, "expected bind network: $networkType")
            val network = findNetwork(networkType)
            // With no usable network the socket stays unbound, DEFAULT is returned and the failure
            // flag is left unchanged.
            if (network != null) {
                network.bindSocket(socket)
                synchronized(this) {
                    when (networkType) {
                        NetworkType.CELLULAR -> cellularFailed = false
                        NetworkType.WIFI -> wifiFailed = false
                        NetworkType.SUB_WIFI -> subWifiFailed = false
                        else -> {}
                    }
                }
                boundType = networkType
                logger?.log(TAG, "target network bind: $boundType")
            } else {
                logger?.log(TAG, "target network is null: $boundType")
            }
        } catch (e: Throwable) {
            // Any throwable from the lookup or the bind marks the type as failed, so later
            // resolveNetworkType calls fall back to DEFAULT; this call still returns DEFAULT.
            logger?.logError(TAG, ThrowableMessages.messageOf("bind socket error: ", e))
            synchronized(this) {
                when (networkType) {
                    NetworkType.CELLULAR -> cellularFailed = true
                    NetworkType.WIFI -> wifiFailed = true
                    NetworkType.SUB_WIFI -> subWifiFailed = true
                    else -> {}
                }
            }
        }
        return boundType
    }

    /*----------------------------------------- network -----------------------------------------*/

    /**
     * @param obtain whether to check the cached network first instead of returning it as is.
     * @return true if there is cellular network or asked cellular network is available
     */
    @JvmOverloads
    @Suppress("unused")
    fun hasCellularNetwork(obtain: Boolean = false) = resolveCellularNetwork(obtain) != null

    /**
     * @param obtain whether to check the cached network first instead of returning it as is.
     * The default value is false.
     * @return true if there is sub wifi network or asked sub wifi network is available
     */
    @Suppress("unused")
    @JvmOverloads
    fun hasSubWifiNetwork(obtain: Boolean = false) = resolveSubWifiNetwork(obtain) != null

    /**
     * @param obtain whether to check the cached network first instead of returning it as is.
     * @return true if there is wifi network or asked wifi network is available
     */
    @JvmOverloads
    @Suppress("unused")
    fun hasWifiNetwork(obtain: Boolean = false) = resolveWifiNetwork(obtain) != null
}
