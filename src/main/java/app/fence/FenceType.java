/*
 * Holds the string keys for each kind of fence, from screen unlock and time fences to location,
 * activity, awake, brightness and compound fences; the class has no instance state, so INSTANCE
 * and any newly constructed object behave alike.
 */
package app.fence;

import androidx.annotation.NonNull;

public final class FenceType {

    @NonNull
    public static final String UNKNOWN_FENCE = "unknown_fence";
    @NonNull
    public static final String SCREEN_UNLOCK_FENCE = "screen_unlock_fence";
    @NonNull
    public static final String APP_USE_TIME_FENCE = "app_use_time_fence";
    @NonNull
    public static final String INSTANT_TIME_FENCE = "instant_time_fence";
    @NonNull
    public static final String DAILY_TIME_FENCE = "daily_time_fence";
    @NonNull
    public static final String PERIOD_TIME_FENCE = "period_time_fence";
    @NonNull
    public static final String GEO_LOCATION_FENCE = "geo_location_fence";
    @NonNull
    public static final String ACTIVITY_RECOGNIZE_FENCE = "activity_recognize_fence";
    @NonNull
    public static final String ACTIVITY_MODE_STILL_FENCE = "activity_mode_still_fence";
    @NonNull
    public static final String AWAKE_DETECTION_FENCE = "awake_detection_fence";
    @NonNull
    public static final String BRIGHT_ENVIRONMENT_FENCE = "bright_environment_fence";
    @NonNull
    public static final String TYPE_LOCATION_FENCE = "type_location_fence";
    @NonNull
    public static final String SPECIFIED_LOCATION_FENCE = "specified_location_fence";
    @NonNull
    public static final String COMPOUND_FENCE = "compound_fence";

    /**
     * Shared instance; because the constructor is public, it is not the only one that can exist.
     */
    @NonNull
    public static final FenceType INSTANCE = new FenceType();

    public FenceType() {
    }
}
