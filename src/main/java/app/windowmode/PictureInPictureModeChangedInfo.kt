package app.windowmode

import android.content.res.Configuration
import androidx.annotation.RequiresApi

/**
 * The object containing information about the current picture-in-picture state.
 */
class PictureInPictureModeChangedInfo {
    /** Returns true if the Activity is now in picture-in-picture mode, or false if not. */
    val isInPictureInPictureMode: Boolean

    /**
     * lateinit lets the Boolean-only constructor leave this unset, so getNewConfig tests
     * isInitialized instead of null.
     */
    @RequiresApi(26)
    private lateinit var newConfig: Configuration

    /** Constructor. You can't access the [.getNewConfig] parameter. */
    constructor(isInPictureInPictureMode: Boolean) {
        this.isInPictureInPictureMode = isInPictureInPictureMode
    }

    /**
     * Constructor. You can access the [.getNewConfig] parameter if you are running on an API 26 or
     * higher device.
     */
    @RequiresApi(26)
    constructor(isInPictureInPictureMode: Boolean, newConfig: Configuration) : this(isInPictureInPictureMode) {
        // The Boolean constructor runs first through delegation, so the mode flag is set before
        // newConfig is stored.
        this.newConfig = newConfig
    }

    /**
     * Returns a Configuration instance holding the updated configuration of this Activity after
     * having entered or exited picture-in-picture mode.
     *
     * @throws IllegalStateException if this object was constructed by the
     * [.PictureInPictureModeChangedInfo] with the single Boolean parameter,
     * instead of the one with the Boolean and the Configuration parameters.
     */
    @RequiresApi(26)
    fun getNewConfig(): Configuration {
        // Fails with IllegalStateException when the Boolean-only constructor was used, because
        // newConfig was never assigned.
        check(this::newConfig.isInitialized) {
            ("PictureInPictureModeChangedInfo must be constructed with the constructor that " +
                    "takes a Configuration to access the newConfig. Are you running on an " +
                    "API 26 or higher device that makes this information available?")
        }
        return newConfig
    }
}
