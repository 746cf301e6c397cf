package cloudconfig.internal;

import com.heytap.nearx.cloudconfig.observable.Observable;

import java.io.File;
import java.util.List;

import annotations.NonNull;
import annotations.Nullable2;

/**
 * file may return null for an id; observeFile and listFiles never return null.
 */
public interface FileService2 {

    @Nullable2 File file(@NonNull String configId);

    @NonNull Observable<File> observeFile(@NonNull String configId);

    @NonNull List<File> listFiles();
}
