/*
 * A callback with three outcomes: failure with a message, success, or skipped with a reason.
 */
package ad.upload;

public interface UploadListener {
    void onUploaderFailed(String message);

    void onUploaderSuccess();

    void onDontNeedUpload(String reason);
}
