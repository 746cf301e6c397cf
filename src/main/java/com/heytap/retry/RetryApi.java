/*
 * Declares a deprecated source of retry entities, exposed as an observable list; the deprecation
 * annotation names RetryUpdate as the replacement.
 */
package com.heytap.retry;

import com.heytap.nearx.cloudconfig.observable.Observable;

import java.util.List;

import kotlin.Deprecated;
import kotlin.ReplaceWith;

import androidx.annotation.NonNull;

@Deprecated(
        message = "move to okhttp3_extension module",
        replaceWith = @ReplaceWith(
                expression = "com.heytap.okhttp.extension.retry.RetryUpdate",
                imports = {}
        )
)
public interface RetryApi {
    @NonNull
    Observable<List<RetryEntity>> getRetryEntities();
}
