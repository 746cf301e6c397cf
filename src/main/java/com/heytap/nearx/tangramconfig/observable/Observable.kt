package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A source of values for subscribers. Subscribing calls onSubscribe, which may emit at once;
 * invoke and onError emit later. subscribeOn moves the subscription, observeOn the delivery, to
 * a scheduler. When the last subscriber is disposed, onDispose runs.
 */
class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onDispose: (() -> Unit)?,
    val productId: String,
    val configCode: String
) {
    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()

    @Volatile
    private var subscribeScheduler: Scheduler? = null

    @Volatile
    private var observeScheduler: Scheduler? = null

    fun subscribeOn(scheduler: Scheduler): Observable<T> = apply { subscribeScheduler = scheduler }

    fun observeOn(scheduler: Scheduler): Observable<T> = apply { observeScheduler = scheduler }

    @JvmOverloads
    fun subscribe(subscriber: (T) -> Unit, error: ((Throwable) -> Unit)? = null): Disposable {
        val real = RealSubscriber(subscriber, error)
        val disposable = object : Disposable {
            override fun dispose() {
                if (subscribers.remove(real) && subscribers.isEmpty()) {
                    onDispose?.invoke()
                }
            }
        }
        real.bind(disposable)
        subscribers.add(real)
        val call = Runnable {
            try {
                onSubscribe.call { value -> invoke(value) }
            } catch (e: Throwable) {
                onError(e)
            }
        }
        subscribeScheduler?.execute(call) ?: call.run()
        return disposable
    }

    /**
     * Emits a value to every current subscriber.
     */
    fun invoke(value: T) {
        subscribers.forEach { subscriber -> deliver { subscriber.invoke(value) } }
    }

    fun onError(e: Throwable) {
        subscribers.forEach { subscriber -> deliver { subscriber.onError(e) } }
    }

    /**
     * A source that passes each value through transform; a null result is not emitted.
     */
    fun <R> map(transform: (T) -> R?): Observable<R> {
        val upstream = this
        lateinit var mapped: Observable<R>
        var upstreamDisposable: Disposable? = null
        mapped = Observable(object : OnSubscribe<R> {
            override fun call(subscriber: Function1<R, Unit>) {
                synchronized(upstream) {
                    if (upstreamDisposable == null) {
                        upstreamDisposable = upstream.subscribe({ value ->
                            transform(value)?.let { mapped.invoke(it) }
                        }, { e -> mapped.onError(e) })
                    }
                }
            }
        }, {
            synchronized(upstream) {
                upstreamDisposable?.dispose()
                upstreamDisposable = null
            }
        }, productId, configCode)
        return mapped
    }

    private fun deliver(block: () -> Unit) {
        observeScheduler?.execute(Runnable { block() }) ?: block()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun <T> create(
            onSubscribe: OnSubscribe<T>,
            onDispose: (() -> Unit)? = null,
            productId: String = "",
            configCode: String = ""
        ): Observable<T> = Observable(onSubscribe, onDispose, productId, configCode)
    }
}
