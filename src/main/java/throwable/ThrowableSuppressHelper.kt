/*
 * Records and lists suppressed exceptions with the platform's Throwable methods when the SDK level
 * is 19 or higher, deferring to the superclass otherwise.
 */
package throwable

import lo.l_2

open class ThrowableSuppressHelper : l_2() {
    override fun a(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19))
            cause.addSuppressed(exception)
        else
            super.a(cause, exception)
    }

    override fun d(exception: Throwable): List<Throwable> {
        return if (isSdkAtLeast(19))
            exception.suppressed.asList()
        else
            super.d(exception)
    }

    // Android SDK level read by reflection; null when it cannot be read or is not positive
    object SdkVersion {
        @JvmField
        val sdkInt = try {
            val buildClass = Class.forName("android.os.Build\$VERSION")
            val sdkInt = buildClass.getField("SDK_INT").get(null)
            sdkInt as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }

    /**
     * An unreadable or non-positive level counts as new enough, so off Android the platform
     * methods are used.
     */
    private fun isSdkAtLeast(sdk: Int): Boolean =
        (SdkVersion.sdkInt ?: return true) >= sdk
}
