package com.heytap.nearx.tangramconfig.observable;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * A function receiving observed values that can also be notified of errors.
 *
 * @param <T> the type of the observed objects
 */
public interface Subscriber<T> extends Function1<T, Unit>, OnErrorSubscriber {
}
