package com.heytap.nearx.tangramconfig.observable;

import kotlin.Metadata;
import kotlin.Unit;

import so.Function1;

/**
 * A function receiving observed values that can also be notified of errors.
 *
 * @param <T> the type of the observed objects
 */
@Metadata(
        d1 = "\0\u0014\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\0*\u0004\b\0\u0010\u00012\u000e\u0012\u0004\u0012\u00028\0\u0012\u0004\u0012\u00020\u00030\u00022\u00020\u0004\u00a8\u0006\u0005",
        d2 = {"Lcom/heytap/nearx/tangramconfig/observable/Subscriber;", "T", "Lkotlin/Function1;", "Lkotlin/x1;", "Lcom/heytap/nearx/tangramconfig/observable/OnErrorSubscriber;", "com.heytap.nearx.tangramconfig"},
        k = 1,
        mv = {1, 7, 1}
)
public interface Subscriber<T> extends Function1<T, Unit>, OnErrorSubscriber {
}
