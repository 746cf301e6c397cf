/*
 * Wraps a result callback and an optional error callback as a Subscriber; after either fires, the
 * Disposable given to bind, if any, is disposed so delivery ends.
 */
package com.heytap.nearx.tangramconfig.observable

class RealSubscriber<T> constructor(
    private val subscriber: (T) -> Unit,
    private val error: ((Throwable) -> Unit)?
) : Subscriber<T> {

    private var disposable: Disposable? = null

    override fun invoke(result: T) {
        subscriber.invoke(result)
        disposable?.dispose()
    }

    fun bind(disposable: Disposable) {
        this.disposable = disposable
    }

    override fun onError(e: Throwable) {
        error?.invoke(e)
        disposable?.dispose()
    }
}
