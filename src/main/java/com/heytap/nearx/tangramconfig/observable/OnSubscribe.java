package com.heytap.nearx.tangramconfig.observable;

import kotlin.Unit;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

/**
 * Source of values: called with the subscriber function that receives them.
 *
 * @param <T> the type of the observed objects
 */
public interface OnSubscribe<T> {
    void call(@NonNull Function1<? super T, Unit> subscriber);
}
