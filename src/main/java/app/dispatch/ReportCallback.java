/*
 * Reporting callbacks keyed by message id for detail updates, errors, scheduled retries and state
 * changes.
 */
package app.dispatch;

public interface ReportCallback {
    void onDetailsUpdated(String messageId, String details);

    void onErrorReported(String messageId, String error, String detail);

    void onRetryScheduled(String messageId, String reason, int retryCount);

    void onStateChanged(String messageId, String state, int code);
}
