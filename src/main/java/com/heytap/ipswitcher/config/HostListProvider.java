/*
 * Exposes the list of host entities as an Observable that callers subscribe to.
 */
package com.heytap.ipswitcher.config;

import com.heytap.nearx.cloudconfig.observable.Observable;

import java.util.List;

import androidx.annotation.NonNull;

public interface HostListProvider {
    @NonNull
    Observable<List<HostEntity>> getHostList();
}
