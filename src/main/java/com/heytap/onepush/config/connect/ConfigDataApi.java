/*
 * Describes a config source that yields an observable list of key-value entities.
 */
package com.heytap.onepush.config.connect;

import com.heytap.nearx.tangramconfig.observable.Observable;

import java.util.List;

public interface ConfigDataApi {
    Observable<List<ConfigMapEntity>> getData();
}
