/*
 * Resolves Class objects to names: register supplies the classes, and the other methods return a
 * class's name or ServiceInfo2 metadata, or name lists by flags, public or hidden, each possibly
 * null.
 */
package app.remote.api;

import java.util.Map;

import metadata.ServiceInfo2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 用于根据Class对象解析类名
 */
public interface ClassNameResolver {

    @Nullable
    String resolveName(@NonNull Class<?> clazz);

    void register(@NonNull Class<?>[] classArray);

    @Nullable
    String[] getNamesByFlags(int flags);

    @Nullable
    Map<String, ServiceInfo2> getMetadata(@NonNull Class<?> clazz);

    @Nullable
    String[] getPublicNames();

    @Nullable
    String[] getHiddenNames();
}
