/*
 * Contract for mirroring, resetting and applying a theme from a Context.
 */
package app.ui;

import android.content.Context;

public interface ThemeDelegate {
    void setMirrored(boolean mirrored);

    void reset();

    void applyTheme(Context context);
}
