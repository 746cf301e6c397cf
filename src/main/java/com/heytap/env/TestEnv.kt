package com.heytap.env

/**
 * The settings of the test environment, read from Java system properties so that a test or a
 * developer's machine points the libraries at its own servers.
 */
object TestEnv {
    const val CLOUD_CONFIG_URL = "com.heytap.env.cloud_config_url"
    const val HLOG_UPLOAD_URL = "com.heytap.env.hlog_upload_url"
    const val STATISTICS_URL = "com.heytap.env.statistics_url"
    const val PILOT_URL = "com.heytap.env.pilot_url"
    const val HTTPDNS_URL = "com.heytap.env.httpdns_url"
    const val IDENTITY_URL = "com.heytap.env.identity_url"
    const val CLOUD_CONFIG_SIGNATURE_KEY = "com.heytap.env.cloud_config_signature_key"

    /**
     * The cloud config update URL of the test environment; empty when unset.
     */
    @JvmStatic
    fun cloudConfigUrl(): String = System.getProperty(CLOUD_CONFIG_URL, "")

    /**
     * The log upload URL of the test environment; empty when unset.
     */
    @JvmStatic
    fun hlogUploadUrl(): String = System.getProperty(HLOG_UPLOAD_URL, "")

    /**
     * The statistics upload URL of the test environment; empty when unset.
     */
    @JvmStatic
    fun statisticsUrl(): String = System.getProperty(STATISTICS_URL, "")

    /**
     * The channel and device check server (scheme, host and port) of the test environment; empty
     * when unset.
     */
    @JvmStatic
    fun pilotUrl(): String = System.getProperty(PILOT_URL, "")

    /**
     * The HTTP DNS server (scheme, host and port) of the test environment; empty when unset.
     */
    @JvmStatic
    fun httpDnsUrl(): String = System.getProperty(HTTPDNS_URL, "")

    /**
     * The token and device state server (scheme, host and port) of the test environment; empty
     * when unset.
     */
    @JvmStatic
    fun identityUrl(): String = System.getProperty(IDENTITY_URL, "")

    /**
     * The hex of the public key that debug builds check cloud config signatures with; empty when
     * unset, so that no signature verifies.
     */
    @JvmStatic
    fun cloudConfigSignatureKey(): String = System.getProperty(CLOUD_CONFIG_SIGNATURE_KEY, "")
}
