/*
 * Runs a block on a possibly null AutoCloseable and then closes it. If the block threw, any close
 * failure is added to that exception as suppressed.
 */
package app.util5

public inline fun <T : AutoCloseable?, R> T.use(block: (T) -> R): R {
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        this.closeFinally(exception)
    }
}

@PublishedApi
internal fun AutoCloseable?.closeFinally(cause: Throwable?) = when {
    // A null receiver is skipped, so use accepts nullable resources.
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
