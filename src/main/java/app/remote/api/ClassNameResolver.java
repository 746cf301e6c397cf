package app.remote.api;

import java.util.Map;

import metadata.ServiceInfo2;
import mp.d_2;
import mp.e_2;

/**
 * 用于根据Class对象解析类名
 */
public interface ClassNameResolver {

    @e_2
    String resolveName(@d_2 Class<?> clazz);

    void register(@d_2 Class<?>[] classArray);

    /**
     * flags is passed as a raw int. This interface defines no constants for it.
     */
    @e_2
    String[] getNamesByFlags(int flags);

    @e_2
    Map<String, ServiceInfo2> getMetadata(@d_2 Class<?> clazz);

    @e_2
    String[] getPublicNames();

    @e_2
    String[] getHiddenNames();
}
