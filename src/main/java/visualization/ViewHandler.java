/*
 * canHandle tests whether a View applies, and prepare builds an ExtraBuilder for it.
 */
package visualization;

import android.view.View;

public interface ViewHandler {
    boolean canHandle(View view);

    ExtraBuilder prepare(View view);
}
