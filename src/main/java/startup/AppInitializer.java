package startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.InitializationProvider;
import androidx.startup.StartupException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class acts as a registry for {@link Initializer} instances. It can be used to
 * discover/synchronously initialize {@link Initializer} entries specified in a
 * merged {@code AndroidManifest.xml}.
 * <p>
 * *WARNING:* This class and its methods are not thread-safe *unless* specified otherwise.
 */
public final class AppInitializer {
    public static final String TRACE_SECTION = "Startup";
    public static final Object sLock = new Object();
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
     */
    public static volatile AppInitializer sInstance;
    @NonNull
    public final Context context;
    @NonNull
    public final Set<Class<? extends Initializer<?>>> discovered;
    @NonNull
    public final Map<Class<?>, Object> initialized;
    
    /**
     * Constructs an instance of {@link AppInitializer}.
     *
     * @param context The application context.
     */
    public AppInitializer(@NonNull Context context) {
        // Keeps the application context, so the singleton does not hold an Activity or other
        // short-lived context.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.initialized = new HashMap<>();
    }
    
    /**
     * Lazy initializes an instance of {@link AppInitializer}.
     *
     * @param context The application context.
     * @return The instance of {@link AppInitializer}.
     */
    @NonNull
    public static AppInitializer getInstance(@NonNull Context context) {
        // Double-checked locking. The outer check skips the lock once the instance is set. The
        // inner check stops two threads that both saw null from creating two instances. Only the
        // first caller's context is ever used.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Performs component autodiscovery for the first time by reading the merged
     * {@code AndroidManifest.xml}.
     */
    public void discoverComponents() {
        try {
            Trace.beginSection(AppInitializer.TRACE_SECTION);
            ComponentName provider = new ComponentName(context.getPackageName(),
                    InitializationProvider.class.getName());
            ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(provider,
                    PackageManager.GET_META_DATA);
            Bundle metadata = providerInfo.metaData;
            parseMetadata(metadata);
        } catch (PackageManager.NameNotFoundException exception) {
            // A missing provider entry is rethrown as the unchecked StartupException.
            throw new StartupException(exception);
        } finally {
            Trace.endSection();
        }
    }
    
    /**
     * Discovers {@link Initializer} instances from metadata.
     *
     * @param metadata The metadata to lookup for {@link Initializer} instances that must be
     *                 automatically discovered.
     */
    public void parseMetadata(@Nullable Bundle metadata) {
        String startup = context.getString(ResourceIds.StringIds.androidx_startup);
        // Null metadata means nothing is discovered and nothing is initialized.
        if (metadata != null) {
            try {
                Set<Class<?>> initializing = new HashSet<>();
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // Only keys whose value equals the androidx_startup string are treated as
                    // class names. Other meta-data entries are ignored.
                    if (startup.equals(value)) {
                        Class<Initializer> component = Initializer.class;
                        Class<?> clazz = Class.forName(key);
                        // A key naming a class that does not implement Initializer is skipped
                        // silently. A key naming no loadable class throws instead.
                        if (component.isAssignableFrom(clazz)) {
                            @SuppressWarnings("unchecked")
                            Class<? extends Initializer<?>> castedComponent =
                                    (Class<? extends Initializer<?>>) clazz;
                            discovered.add(castedComponent);
                        }
                    }
                }
                // Every entry is discovered before any is initialized, and one initializing set is
                // shared across the whole loop.
                for (Class<? extends Initializer<?>> component : discovered) {
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }
    
    
    /**
     * Initializes an instance of {@link Initializer} and all its dependencies.
     *
     * @param component The component to initialize.
     * @param <T>       The type for the component.
     * @return The initialized instance.
     */
    @NonNull
    public <T> T initializeComponent(@NonNull Class<? extends Initializer<T>> component) {
        return getComponent(component);
    }
    
    /**
     * Checks to see if this class is discovered automatically.
     *
     * @param component The class to initialize.
     * @return Whether the class was discovered automatically.
     */
    public boolean isDiscovered(@NonNull Class<? extends Initializer<?>> component) {
        return discovered.contains(component);
    }
    
    /**
     * Retrieves and initializes an instance of {@link Initializer} and all its dependencies.
     *
     * @param component The component to initialize.
     * @param <T>       The type for the component.
     * @return The initialized instance.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public <T> T getComponent(@NonNull Class<? extends Initializer<?>> component) {
        // Uses the same lock as getInstance, so initialization is serialized across threads and
        // each component is created once.
        synchronized (sLock) {
            Object instance = initialized.get(component);
            if (instance == null) {
                // Each top-level request gets a fresh set, so cycle detection covers only the
                // chain started here.
                instance = doInitialize(component, new HashSet<>());
            }
            return (T) instance;
        }
    }
    
    /**
     * Performs a recursive, and synchronous initialization of all {@link Initializer} instances.
     * Detects cycles in the {@link Initializer} dependency graph and fails if there are any.
     *
     * @param component The component to initialize.
     * @param <T>       The type for the component.
     * @return The initialized instance.
     * @throws IllegalStateException if cycles are detected in the dependency graph.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public final <T> T doInitialize(@NonNull Class<? extends Initializer<?>> component,
                       @NonNull Set<Class<?>> initializing) {
        boolean traceEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // A component already on the current chain means the graph loops back, e.g. A depends
            // on B and B depends on A.
            if (initializing.contains(component)) {
                String message = "Cannot initialize %s. Cycle detected.";
                String format = String.format(message, component.getName());
                throw new IllegalStateException(format);
            }
            Object result;
            if (!initialized.containsKey(component)) {
                // We add `component` to `initializing` when we start initialization, and remove
                // it when we complete initialization of that component.
                initializing.add(component);
                try {
                    Class<?> clazz = component;
                    Class<?>[] parameters = {};
                    // Every Initializer needs a no-argument constructor. Any reflection failure is
                    // wrapped below as StartupException.
                    Constructor<?> constructor = clazz.getDeclaredConstructor(parameters);
                    Object[] args = {};
                    Initializer<?> initializer =
                            (Initializer<?>) constructor.newInstance(args);
                    List<Class<? extends Initializer<?>>> dependencies =
                            initializer.getDependencies();
                    if (!dependencies.isEmpty()) {
                        // Dependencies are created depth first, before this component's create
                        // runs, so create can rely on them. Ones already initialized are skipped.
                        for (Class<? extends Initializer<?>> dependency : dependencies) {
                            if (!initialized.containsKey(dependency)) {
                                doInitialize(dependency, initializing);
                            }
                        }
                    }
                    result = initializer.create(context);
                    // Removed from the chain only after create succeeds. If create throws, the
                    // exception aborts the whole pass anyway.
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable throwable) {
                    // Any throwable is wrapped here, including a cycle error or a StartupException
                    // from a nested dependency. A failure deep in the graph therefore arrives
                    // wrapped once per level.
                    throw new StartupException(throwable);
                }
            } else {
                result = initialized.get(component);
            }
            return (T) result;
        } finally {
            Trace.endSection();
        }
    }
    
    /**
     * Resets the global instance of {@link AppInitializer}
     *
     * @param initializer The instance of {@link AppInitializer}
     */
    public static void setInstance(@NonNull AppInitializer initializer) {
        // Replaces the singleton under the lock. Components created by the previous instance are
        // not carried over.
        synchronized (sLock) {
            sInstance = initializer;
        }
    }
}
