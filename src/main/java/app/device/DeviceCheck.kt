/*
 * Reads Android system properties to answer two questions about the device: whether either assert
 * property is true, and whether the crypto type equals "file". Both getters reread the properties
 * on every access and cache nothing.
 */
package app.device

import android.os.SystemProperties

object DeviceCheck {


    /**
     * 是否开启了persist.sys.assert开关
     */
    val isAssertEnabled:Boolean
    get(){
        // Stays false if reading either property throws. parseBoolean turns anything but a
        // case-insensitive "true" into false.
        var enable = false
        try {
            val panic = java.lang.Boolean.parseBoolean(
                SystemProperties.get("persist.sys.assert.panic", "false")
            )
            val assertEnable = java.lang.Boolean.parseBoolean(
                SystemProperties.get("persist.sys.assert.enable", "false")
            )
            if (panic || assertEnable) enable = true
        } catch (t: Throwable) {
        }
         return enable
    }

    /**
     * 当前设备存储加密类型是否为file
     */
    val isFileBasedEncryption:Boolean
    get(){
        var result = false
        // Unlike the assert check, an exception thrown while reading here is not caught and
        // reaches the caller.
        val cryptoType: String = SystemProperties.get(PROP_CRYPTO_TYPE)
        if (CRYPTO_TYPE_FILE == cryptoType) result = true
        return result
    }

    const val PROP_CRYPTO_TYPE = "ro.crypto.type"

    const val CRYPTO_TYPE_FILE = "file"

}
