/*
 * Adapts a value callback and an optional error callback to Observer; after each value or error is
 * handled, it disposes the attached disposable, if one was set.
 */
package com.heytap.nearx.cloudconfig.observable

/**
 * a Observer implements from [Observer]
 */
internal class CallbackObserver<T>(
        private val subscriber:  (T) -> Unit,
        private val errorHandler: ((Throwable) -> Unit)?
)
    : Observer {

    private var disposable: NotificationPermissionConfigRunnable? = null

    fun setDisposable(disposable: NotificationPermissionConfigRunnable) {
        this.disposable = disposable
    }

    override fun invoke(config: Any) {
        // The cast to T is unchecked, so a wrong type surfaces inside the subscriber, not here.
        subscriber.invoke(config as T)
        disposable?.dispose()
    }

    override fun onError(e: Throwable) {
        errorHandler?.invoke(e)
        disposable?.dispose()
    }
}
