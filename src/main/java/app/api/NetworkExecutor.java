/*
 * Declares one call that takes an input and returns a non-null result directly, or throws
 * IOException.
 */
package app.api;

import java.io.IOException;

import com.heytap.nearx.net.b_2;
import com.heytap.nearx.net.c_2;

import androidx.annotation.NonNull;

public interface NetworkExecutor {
    @NonNull
    c_2 execute(@NonNull b_2 input) throws IOException;
}
