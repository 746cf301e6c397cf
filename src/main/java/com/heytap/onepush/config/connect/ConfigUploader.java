/*
 * Fetches a config code's key-value entries from the cloud-config controller and hands them,
 * parsed and filtered, to a callback along with the server's version. uploadConfig compares the
 * caller's local version with the controller's current one and, unless the request is direct,
 * stops when the local version is not older. fetchLongLinkConfig subscribes on the io scheduler,
 * and applyConfig checks the version again when the data arrives, so even a direct request ignores
 * data that is not newer. ConfigCallback decides how each raw string is parsed and which results
 * are kept.
 */
package com.heytap.onepush.config.connect;

import android.text.TextUtils;
import android.util.ArrayMap;

import app.log3.Logger2;
import app.push.ConsoleLog;
import app.util2.ParseUtils;

import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.observable.Disposable;
import com.heytap.nearx.tangramconfig.observable.Scheduler;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

import tangram.cloudconfig.CloudConfigKeys;
import tangram.cloudconfig.CloudConfigManager2;

public class ConfigUploader {
    public static final String TAG = "CloudConfigManager";

    public interface ConfigCallback<T> {
        T parse(String rawValue);

        boolean isValid(T value);

        void upload(Map<String, T> values, int version);

    }

    /**
     * Parses each raw value as a base-10 long, with -1 as the default handed to the parser.
     * isValid keeps only zero or more, which drops that default and any negative setting.
     */
    public interface LongConfigCallback extends ConfigCallback<Long> {
        @Override
        default Long parse(String rawValue) {
            return ParseUtils.parseLongWithRadix(rawValue, -1L, 10);
        }

        @Override
        default boolean isValid(Long value) {
            return value >= 0L;
        }
    }

    /**
     * Keeps each raw string as it is and rejects none; applyConfig has already skipped empty
     * values.
     */
    public interface StringConfigCallback extends ConfigCallback<String> {
        @Override
        default String parse(String rawValue) {
            return rawValue;
        }

        @Override
        default boolean isValid(String value) {
            return true;
        }
    }

    public static void uploadLongConfig(
            String configCode,
            int localVersion,
            boolean requestDirectly,
            LongConfigCallback callback) {
        uploadConfig(configCode, localVersion, requestDirectly, !requestDirectly, callback);
    }

    public static void uploadLongConfigOptions(String configCode,
                                               int localVersion,
                                               boolean requestDirectly,
                                               boolean dispose,
                                               LongConfigCallback callback) {
        uploadConfig(configCode, localVersion, requestDirectly, dispose, callback);
    }

    public static void uploadStringConfig(
            String configCode,
            int localVersion, boolean requestDirectly, boolean dispose,
            StringConfigCallback callback) {
        uploadConfig(configCode, localVersion, requestDirectly, dispose, callback);
    }

    /**
     * Builds a bracketed list of key:version pairs for every key in CloudConfigKeys.ALL_KEYS, for
     * example [a:3,b:5,], with a trailing comma left before the closing bracket.
     */
    public static String describeConfigVersions() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        final TangramConfigCtrl secondaryCtrl = CloudConfigManager2.getInstance().getSecondaryCtrl();
        for (String key : CloudConfigKeys.ALL_KEYS) {
            sb.append(key).append(":").append(secondaryCtrl.configCodeVersion(key).getSecond()).append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    public static <T> void uploadConfig(
            String configCode,
            int localVersion,
            boolean requestDirectly,
            boolean dispose,
            ConfigCallback<T> callback) {
        // Skip local filtering when requestDirectly is true, always fetch latest from server
        final int currVersion = getConfigVersion(configCode);
        // Example: with local 4 and current 4 and requestDirectly false, this returns without
        // fetching; with local 3 it goes on to fetch.
        if (!requestDirectly && localVersion >= currVersion) {
            Logger2.fatalWithTag(TAG, "Pre-ignore " + configCode + ", version local: " + localVersion + ", curr: " + currVersion);
            return;
        }
        fetchLongLinkConfig(configCode, dispose,
                entityList -> applyConfig(configCode, localVersion, callback, entityList));
    }

    public static int getConfigVersion(String configCode) {
        return CloudConfigManager2.getInstance().getSecondaryCtrl().configCodeVersion(configCode).getSecond();
    }

    public static void applyConfig(
            String configCode,
            int localVersion,
            ConfigCallback configCallback,
            List<ConfigMapEntity> entityList) {
        // The version is read again on delivery, since it can differ from the one checked before
        // subscribing; a direct request with local 5 and current 5 is dropped here.
        final int currVersion = getConfigVersion(configCode);
        if (localVersion >= currVersion) {
            Logger2.fatalWithTag(TAG, "Ignore " + configCode + ", version local: " + localVersion + ", curr: " + currVersion);
            return;
        }
        final Map<String, Object> map = new ArrayMap<>();
        // A null or empty list still reaches the callback, as an empty map with the current
        // version; in ConfigCache this clears the stored parameters.
        if (entityList == null || entityList.isEmpty()) {
            ConsoleLog.logVerbose("upload " + configCode + ", version: " + currVersion + ", empty data.");
            configCallback.upload(map, currVersion);
            return;
        }
        for (ConfigMapEntity entity : entityList) {
            final String key = entity.key;
            final String value = entity.value;
            // Entries with an empty key or value are skipped before parsing. A parsed value is
            // kept only if the callback accepts it, and a repeated key keeps its last accepted
            // value.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            final Object v = configCallback.parse(value);
            if (configCallback.isValid(v)) {
                map.put(key, v);
            }
        }
        ConsoleLog.logVerbose("upload " + configCode + ", version: " + currVersion + ", data: " + ParseUtils.mapToStringWithSeparator(map, ";"));
        configCallback.upload(map, currVersion);
    }

    public static void fetchLongLinkConfig(
            String configCode,
            boolean dispose,
            @NonNull tangram.cloudconfig.ConfigCallback<List<ConfigMapEntity>> callback) {
        Logger2.debugWithTag(TAG, "getLongLinkConfig configCode: " + configCode + ", dispose: " + dispose);
        // Creates this code's data source from the secondary controller and subscribes and
        // observes on io. Results go through ConfigCallbackAdapter and errors through
        // ConfigErrorHandler.
        Disposable disposable = CloudConfigManager2.getInstance().
                getSecondaryCtrl().create(ConfigDataApi.class, configCode, 0).
                getData().
                observeOn(Scheduler.io()).
                subscribeOn(Scheduler.io()).
                subscribe(
                        new ConfigCallbackAdapter(callback),
                        new ConfigErrorHandler());
        if (dispose) {
            disposable.dispose();
        }
    }

    /**
     * Returns null as the function's result; the error is only logged here, and no callback is
     * made from this path.
     */
    public static Unit logConfigError(Throwable e) {
        Logger2.warnWithTag(TAG, "getLongLinkConfig e: " + e);
        return null;
    }
}
