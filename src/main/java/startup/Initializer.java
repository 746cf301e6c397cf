package startup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Defines a component that {@link AppInitializer} creates after the components it depends on.
 *
 * @param <T> The instance of T representing the lazy-initialised component.
 */
public interface Initializer<T> {
    /**
     * Initialises and returns the lazy-initialised instance for the given component.
     *
     * @param context The {@link android.content.Context}.
     * @return An instance of T.
     */
    @NonNull
    T create(@NonNull Context context);
    
    /**
     * Returns the list of {@link Initializer} that this {@link Initializer} depends on.
     *
     * @return A list of dependencies that this class depends on.
     */
    @NonNull
    List<Class<? extends Initializer<?>>> getDependencies();
}
