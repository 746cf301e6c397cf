package app.callback3;

import android.os.Bundle;
import nullness.NonNullValue;

/**
 * Untyped counterpart of TypedCallback that receives an Android Bundle instead.
 */
public interface BundleCallback {
    void accept(@NonNullValue Bundle payload);
}
