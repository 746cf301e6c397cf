/*
 * Control interface for cloud configuration: product and per-config versions as pairs, update
 * checks, service creation, the condition map, change notifications, file access through
 * FileService2, and teardown through destroy.
 */
package cloudconfig.internal;

import java.util.Map;

import kotlin.Pair;
import androidx.annotation.NonNull;

public interface CloudConfigController {

    @NonNull Pair<String, Integer> productVersion();

    boolean checkUpdate();

    <T> T create(@NonNull Class<T> service);

    @NonNull Map<String, String> conditions();

    void notifyProductUpdated(int version);

    @NonNull Pair<String, Integer> configCodeVersion(@NonNull String configId);

    void notifyConditionDimenChanged(int dimen);

    void destroy();

    @NonNull FileService2 fileService();
}
