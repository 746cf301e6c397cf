package app.windowmode

import android.content.res.Configuration
import androidx.annotation.RequiresApi

/**
 * The object containing information about the current multi-window state.
 */
class MultiWindowModeChangedInfo {
    /** Returns true if the Activity is now in multi-window mode, or false if not. */
    val isInMultiWindowMode: Boolean

    /**
     * lateinit lets the Boolean-only constructor leave this unset, so getNewConfig tests
     * isInitialized instead of null.
     */
    @RequiresApi(26)
    private lateinit var newConfig: Configuration

    /** Constructor. You can't access the [.getNewConfig] parameter. */
    constructor(isInMultiWindowMode: Boolean) {
        this.isInMultiWindowMode = isInMultiWindowMode
    }

    /**
     * Constructor. You can access the [.getNewConfig] parameter if you are running on an API 26 or
     * higher device.
     */
    @RequiresApi(26)
    constructor(isInMultiWindowMode: Boolean, newConfig: Configuration) : this(isInMultiWindowMode) {
        // The Boolean constructor runs first through delegation, so the mode flag is set before
        // newConfig is stored.
        this.newConfig = newConfig
    }

    /**
     * Returns a Configuration instance holding the updated configuration of this Activity after
     * having entered or exited multi-window mode.
     *
     * @throws IllegalStateException if this object was constructed by the
     * [.MultiWindowModeChangedInfo] with the single Boolean parameter, instead of the one
     * with the Boolean and the Configuration parameters.
     */
    @RequiresApi(26)
    fun getNewConfig(): Configuration {
        // Fails with IllegalStateException when newConfig was never assigned by the two-argument
        // constructor.
        check(this::newConfig.isInitialized) {
            ("MultiWindowModeChangedInfo must be constructed with the constructor that takes a "
                    + "Configuration to access the newConfig. Are you running on an API 26 or higher "
                    + "device that makes this information available?")
        }
        return newConfig
    }
}
