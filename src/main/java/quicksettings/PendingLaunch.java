/*
 * Holds the arguments for an activity PendingIntent and creates that PendingIntent once, in the
 * constructor, storing the result in pendingIntent. Getters return the stored values and the
 * cached PendingIntent. buildPendingIntent can be called again to request one afresh from the same
 * fields.
 */
package quicksettings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.PendingIntentCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An immutable wrapper that pairs a {@link PendingIntent} with its originating {@link Intent} and
 * launch configuration.
 */
public class PendingLaunch {
    public final Context context;
    public final int requestCode;
    @NonNull
    public final Intent intent;
    public final int flags;
    @Nullable
    public final Bundle options;
    public final boolean mutable;
    @Nullable
    public final PendingIntent pendingIntent;
    
    
    /**
     * Passing null options makes buildPendingIntent use the overload without a Bundle.
     */
    public PendingLaunch(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags, boolean mutable) {
        this(context, requestCode, intent, flags, null, mutable);
    }
    
    public PendingLaunch(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags, @Nullable Bundle options, boolean mutable) {
        this.context = context;
        this.requestCode = requestCode;
        this.intent = intent;
        this.flags = flags;
        this.options = options;
        this.mutable = mutable;
        // This call must stay after the assignments above, because buildPendingIntent reads those
        // fields.
        this.pendingIntent = buildPendingIntent();
    }
    
    @Nullable
    public final PendingIntent buildPendingIntent() {
        // PendingIntentCompat sets FLAG_MUTABLE or FLAG_IMMUTABLE from mutable. The result may be
        // null, for example when flags include FLAG_NO_CREATE and no matching intent exists.
        return options == null ?
                PendingIntentCompat.getActivity(context, requestCode, intent, flags, mutable)
                :
                PendingIntentCompat.getActivity(context, requestCode, intent, flags, options, mutable);
    }
    
    @NonNull
    public Context getContext() {
        return context;
    }
    
    public int getFlags() {
        return flags;
    }
    
    @NonNull
    public Intent getIntent() {
        return intent;
    }
    
    @Nullable
    public Bundle getOptions() {
        return options;
    }
    
    @Nullable
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
    
    public int getRequestCode() {
        return requestCode;
    }
    
    public boolean isMutable() {
        return mutable;
    }
}
