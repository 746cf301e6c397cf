/*
 * Callback contract receiving one non-null Android Bundle; its single method allows lambdas.
 */
package app.callback3;

import android.os.Bundle;
import androidx.annotation.NonNull;

public interface BundleCallback {
    void accept(@NonNull Bundle payload);
}
