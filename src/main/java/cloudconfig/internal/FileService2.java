/*
 * File access by config id: the current file or null, an Observable of that file, and a list of
 * all files.
 */
package cloudconfig.internal;

import com.heytap.nearx.cloudconfig.observable.Observable;

import java.io.File;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface FileService2 {

    @Nullable File file(@NonNull String configId);

    @NonNull Observable<File> observeFile(@NonNull String configId);

    @NonNull List<File> listFiles();
}
