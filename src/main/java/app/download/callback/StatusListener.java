/*
 * Status callbacks for a keyed task, with one method each for start, pause, resume, complete,
 * error, cancel and delete. Each method gets the non-null key and an optional string-to-string
 * map.
 */
package app.download.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface StatusListener {

    void onStart(@NonNull String key, @Nullable Map<String, String> map);

    void onPause(@NonNull String key, @Nullable Map<String, String> map);

    void onResume(@NonNull String key, @Nullable Map<String, String> map);

    void onComplete(@NonNull String key, @Nullable Map<String, String> map);

    void onError(@NonNull String key, @Nullable Map<String, String> map);

    void onCancel(@NonNull String key, @Nullable Map<String, String> map);

    void onDelete(@NonNull String key, @Nullable Map<String, String> map);
}
