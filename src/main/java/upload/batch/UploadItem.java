/*
 * One uploadable entry: a key paired with its raw byte payload.
 */
package upload.batch;

public interface UploadItem {
    byte[] getData();

    String getKey();
}
