package com.heytap.nearx.tangramconfig.observable;

import kotlin.Metadata;
import kotlin.Unit;

import mp.NonNull;

import so.Function1;

/**
 * Source of values: called with the subscriber function that receives them.
 *
 * @param <T> the type of the observed objects
 */
@Metadata(
        d1 = "\0\u0016\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\bf\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002J#\u0010\u0006\u001a\u00020\u00042\u0012\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00028\0\u0012\u0004\u0012\u00020\u00040\u0003H&\u00a2\u0006\u0004\b\u0006\u0010\u0007\u00a8\u0006\b",
        d2 = {"Lcom/heytap/nearx/tangramconfig/observable/OnSubscribe;", "T", "", "Lkotlin/Function1;", "Lkotlin/x1;", "subscriber", "call", "(Lso/l;)V", "com.heytap.nearx.tangramconfig"},
        k = 1,
        mv = {1, 7, 1}
)
public interface OnSubscribe<T> {
    void call(@NonNull Function1<? super T, Unit> subscriber);
}
