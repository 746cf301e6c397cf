/*
 * A weak reference registered with the monitor's shared queue that stores a text label for its
 * referent and a callback the monitor's drain loop invokes once the reference is dequeued.
 */
package market.weakref;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class MonitoredWeakReference extends WeakReference<Object> {

    @NonNull
    public final Callback2 callback;
    @NonNull
    public final String description;

    public MonitoredWeakReference(@NonNull Object referent,
                                  @NonNull Callback2 callback) {
        super(referent, WeakReferenceMonitor.REFERENCE_QUEUE);
        // Built now, while the referent is still reachable; a Foo whose hashCode is 42 gives
        // "Foo-42".
        this.description = buildDescription(referent);
        this.callback = callback;
        // Runs after super registers the queue, so a drain task exists for this reference.
        WeakReferenceMonitor.ensureStarted();
    }

    @NonNull
    public static String buildDescription(@NonNull Object referent) {
        return referent.getClass().getSimpleName()
                + "-" + referent.hashCode();
    }

    @NonNull
    public Callback2 getCallback() {
        return callback;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public interface Callback2 {

        void onReferenceCleared(@NonNull WeakReference<Object> reference);

    }

}
